/*
 * Draws a vertical navigation rail with a logo at the top, one button per MainNavItem entry, a
 * flexible gap, and a logout control pinned to the bottom. The caller owns the selection state:
 * MainNavBar only reports taps through onSelect and onLogout, and it marks the button whose item
 * equals selected. NavButton takes its colours and font weight from that flag, and navIcon
 * supplies each button's icon.
 */
package com.quatetix.chat.desktop.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quatetix.chat.desktop.ui.icons.AppIcons
import com.quatetix.chat.desktop.ui.theme.LocalAppColors

@Composable
fun MainNavBar(
    selected: MainNavItem,
    onSelect: (MainNavItem) -> Unit,
    onLogout: () -> Unit,
    modifier: Modifier = Modifier,
    showManagement: Boolean = false,
) {
    val c = LocalAppColors.current
    Column(
        modifier = modifier
            .background(c.navBg)
            .padding(horizontal = 6.dp, vertical = 10.dp),
    ) {
        NavLogo()
        Spacer(Modifier.height(14.dp))
        // Entries appear in declaration order. Management is skipped unless showManagement is
        // true, and every other entry is always shown. Each shown button is followed by a 6dp
        // spacer, including the last one.
        MainNavItem.values().forEach { item ->
            if (item != MainNavItem.Management || showManagement) {
                NavButton(item, item == selected) { onSelect(item) }
                Spacer(Modifier.height(6.dp))
            }
        }
        // The weight(1f) spacer takes the leftover height, which pushes the logout control to the
        // bottom of the rail.
        Spacer(Modifier.weight(1f))
        // The modifier order matters. Clip comes before clickable so the press feedback is
        // rounded, and padding comes after clickable so the padded area also responds to taps.
        // Unlike NavButton, this control keeps the default click indication.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .clickable(onClick = onLogout)
                .padding(vertical = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                imageVector = AppIcons.logout,
                contentDescription = "退出登录",
                modifier = Modifier.size(22.dp),
                tint = c.textSec,
            )
            Spacer(Modifier.height(4.dp))
            Text("退出", color = c.textSec, fontSize = 10.sp)
        }
    }
}

@Composable
private fun NavLogo() {
    AppIcon(Modifier.size(40.dp).clip(RoundedCornerShape(12.dp)))
}

/**
 * The when has no else branch, so any new MainNavItem entry needs its own icon branch here.
 */
private fun navIcon(item: MainNavItem) = when (item) {
    MainNavItem.Chat -> AppIcons.chatBubbleOutline
    MainNavItem.Management -> Icons.Filled.Settings
    MainNavItem.Profile -> Icons.Filled.Person
}

@Composable
private fun NavButton(item: MainNavItem, selected: Boolean, onClick: () -> Unit) {
    val c = LocalAppColors.current
    // remember keeps one interaction source across recompositions. Because indication is null
    // below, no press effect is drawn, and the navActive background is the only visual sign of
    // selection.
    val interaction = remember { MutableInteractionSource() }

    // Clip comes before background so the active fill gets rounded corners.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(if (selected) c.navActive else Color.Transparent)
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = onClick,
            )
            .padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // item.label is used both as the accessibility description and as the visible caption.
        Icon(
            imageVector = navIcon(item),
            contentDescription = item.label,
            modifier = Modifier.size(22.dp),
            tint = if (selected) c.text else c.textSec,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = item.label,
            style = TextStyle(
                color = if (selected) c.text else c.textSec,
                fontSize = 10.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            ),
        )
    }
}
