/*
 * Collects the Material icons the desktop screens draw into one object, so screens refer to them
 * by these short names instead of importing each icon.
 */
package com.quatetix.chat.desktop.ui.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.CropSquare
import androidx.compose.material.icons.filled.FilterNone
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.outlined.ChatBubbleOutline

/** The icons the desktop screens use, from the Material icon set. */
object AppIcons {
    val visibility = Icons.Filled.Visibility
    val visibilityOff = Icons.Filled.VisibilityOff
    /**
     * AutoMirrored, so it flips in right-to-left layouts.
     */
    val logout = Icons.AutoMirrored.Filled.Logout
    val chatBubbleOutline = Icons.Outlined.ChatBubbleOutline
    val filterNone = Icons.Filled.FilterNone
    val cropSquare = Icons.Filled.CropSquare
}
