package com.quatetix.chat.desktop.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quatetix.chat.desktop.ui.theme.LocalAppColors

// One selectable login mode tab: a clickable label with an underline shown when selected.
@Composable
private fun LoginModeTab(
    title: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    val c = LocalAppColors.current
    // A fixed 120dp width keeps every tab the same size whatever the title length.
    Column(
        modifier = Modifier.width(120.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Clickable comes before padding, so the 8dp vertical padding is part of the tap area.
        // Only the label is clickable, not the underline.
        BasicText(
            text = title,
            style = TextStyle(
                color = if (selected) c.text else c.textSec,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                fontSize = 16.sp
            ),
            modifier = Modifier
                .clickable(onClick = onClick)
                .padding(vertical = 8.dp)
        )
        // The underline box stays in the layout even when the tab is not selected, painted
        // transparent, so its 3dp height is always reserved and the tab keeps the same height when
        // the selection changes.
        Box(
            modifier = Modifier
                .width(48.dp)
                .height(3.dp)
                .background(
                    color = if (selected) c.text else Color.Transparent,
                    shape = RoundedCornerShape(2.dp)
                )
        )
    }
}
