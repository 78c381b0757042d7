/*
 * Builds a light and a dark colour set, and applies the chosen one to a composable subtree.
 * AuroraDesktopTheme picks AppColors and a Material3 scheme from one flag. It provides the
 * AppColors through LocalAppColors, then wraps content in MaterialTheme.
 */
package com.quatetix.chat.desktop.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.CompositionLocalProvider

private val LightAppColors = AppColors(
    navBg = LightSurface,
    listBg = LightSurface,
    chatBg = LightSurface,
    surface = LightSurface,
    surfaceSec = LightSurfaceSec,
    navActive = LightNavActive,
    text = LightText,
    textSec = LightTextSec,
    border = LightBorder,
    divider = LightDivider
)

/**
 * In light mode all three panes share LightSurface, but in dark mode the list pane takes DarkBg
 * while the nav and chat panes take DarkSurface.
 */
private val DarkAppColors = AppColors(
    navBg = DarkSurface,
    listBg = DarkBg,
    chatBg = DarkSurface,
    surface = DarkSurface,
    surfaceSec = DarkSurfaceSec,
    navActive = DarkNavActive,
    text = DarkText,
    textSec = DarkTextSec,
    border = DarkBorder,
    divider = DarkDivider
)

/**
 * The default is the light set, so code that reads this outside AuroraDesktopTheme gets light
 * colours rather than an error.
 */
val LocalAppColors = compositionLocalOf { LightAppColors }

/**
 * Dark mode uses the lighter brand primary, while both schemes share the same primaryContainer.
 */
private val DarkCS = darkColorScheme(
    primary = AuroraPrimaryLight,
    onPrimary = OnPrimary,
    primaryContainer = AuroraPrimaryContainer,
    background = DarkBg,
    onBackground = DarkText,
    surface = DarkSurface,
    onSurface = DarkText,
    outline = DarkBorder
)

private val LightCS = lightColorScheme(
    primary = AuroraPrimary,
    onPrimary = OnPrimary,
    primaryContainer = AuroraPrimaryContainer,
    background = LightBg,
    onBackground = LightText,
    surface = LightSurface,
    onSurface = LightText,
    outline = LightBorder
)

@Composable
fun AuroraDesktopTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val appColors = if (darkTheme) DarkAppColors else LightAppColors
    // The provider wraps MaterialTheme, so content sees AppColors and a Material scheme chosen
    // from the same flag.
    CompositionLocalProvider(LocalAppColors provides appColors) {
        MaterialTheme(
            colorScheme = if (darkTheme) DarkCS else LightCS,
            content = content
        )
    }
}
