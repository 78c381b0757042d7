package com.quatetix.chat.desktop.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quatetix.chat.desktop.ui.icons.AppIcons
import com.quatetix.chat.desktop.ui.theme.LocalAppColors

private val FieldHeight = 48.dp

@Composable
private fun TextInputField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    isPassword: Boolean = false,
    showPassword: Boolean = true,
    onTogglePassword: (() -> Unit)? = null
) {
    val colors = LocalAppColors.current
    // Masking applies only when isPassword is true and showPassword is false, so a non-password
    // field is never masked even though showPassword defaults to true.
    val visualTransformation = if (!isPassword) VisualTransformation.None
        else if (showPassword) VisualTransformation.None
        else PasswordVisualTransformation()

    Column {
        BasicText(
            text = label,
            style = TextStyle(color = colors.textSec, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        )
        Spacer(Modifier.height(6.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(FieldHeight)
                .background(colors.surfaceSec, RoundedCornerShape(12.dp)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the input take whatever width the optional toggle leaves.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 14.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                BasicTextField(
                    value = value,
                    onValueChange = onValueChange,
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = colors.text, fontSize = 14.sp),
                    singleLine = true,
                    visualTransformation = visualTransformation,
                    cursorBrush = SolidColor(colors.text),
                    decorationBox = { inner ->
                        // Placeholder is drawn underneath the field while it is empty
                        Box {
                            if (value.isEmpty()) {
                                BasicText(
                                    text = placeholder,
                                    style = TextStyle(color = colors.textSec.copy(alpha = 0.6f), fontSize = 14.sp)
                                )
                            }
                            // inner() must run whether or not the value is empty, or the field has
                            // nothing to type into.
                            inner()
                        }
                    }
                )
            }
            // The toggle appears only when a callback is passed; setting isPassword alone gives a
            // masked field with no way to reveal it.
            if (onTogglePassword != null) {
                // The outer 6dp padding sits outside clickable and is not tappable, while the
                // inner 8dp horizontal padding widens the hit area to about 34dp across the 18dp
                // icon.
                Box(
                    modifier = Modifier
                        .padding(horizontal = 6.dp, vertical = 6.dp)
                        .clickable(onClick = onTogglePassword)
                        .padding(horizontal = 8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The icon shows the action a tap performs, so visible text offers the hide
                    // icon.
                    Icon(
                        imageVector = if (showPassword) AppIcons.visibilityOff else AppIcons.visibility,
                        contentDescription = if (showPassword) "隐藏密码" else "显示密码",
                        modifier = Modifier.size(18.dp),
                        tint = colors.textSec
                    )
                }
            }
        }
    }
}
