/*
 * Groups one theme's colours for the nav, list and chat panes, surfaces, text and borders, beyond
 * Material's scheme.
 */
package com.quatetix.chat.desktop.ui.theme

import androidx.compose.ui.graphics.Color

data class AppColors(
    val navBg: Color,
    val listBg: Color,
    val chatBg: Color,
    val surface: Color,
    val surfaceSec: Color,
    val navActive: Color,
    val text: Color,
    val textSec: Color,
    val border: Color,
    val divider: Color,
)
