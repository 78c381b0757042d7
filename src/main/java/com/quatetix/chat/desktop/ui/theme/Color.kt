/*
 * Defines fixed colour constants: brand accents, connection-status colours, and parallel light and
 * dark palettes that Theme.kt combines into AppColors and Material colour schemes.
 */
package com.quatetix.chat.desktop.ui.theme

import androidx.compose.ui.graphics.Color

// ========== Brand ==========
val AuroraPrimary = Color(0xFF4A5EF8)
val AuroraPrimaryLight = Color(0xFF7892FF)
val AuroraPrimaryContainer = Color(0xFFE0E6FF)
val OnPrimary = Color(0xFFFFFFFF)

val AuroraBrandTop = Color(0xFF6A5BF0)
val AuroraBrandBottom = Color(0xFF8A6FF8)
val AuroraBrandDeep = Color(0xFF4A4AE8)

val AuroraSoftGradientStart = Color(0xFFEEF1FF)
val AuroraSoftGradientEnd = Color(0xFFF7F4FF)

/**
 * Theme.kt never switches these status colours, so they stay the same in light and dark mode.
 */
val StatusOnline = Color(0xFF00B894)
val StatusOffline = Color(0xFFE17055)
val StatusConnecting = Color(0xFFD29922)

val LightBg = Color(0xFFF3F5F9)
val LightSurface = Color(0xFFFFFFFF)
val LightSurfaceSec = Color(0xFFF7F8FB)
val LightText = Color(0xFF1A1D29)
val LightTextSec = Color(0xFF6B7280)
val LightBorder = Color(0xFFE4E7EE)
val LightDivider = Color(0xFFEFF1F5)
val LightNavActive = Color(0xFFE4E9FF)

/**
 * Each Dark value has a Light counterpart with the same suffix, so a slot added to one palette
 * needs its pair in the other.
 */
val DarkBg = Color(0xFF10141C)
val DarkSurface = Color(0xFF171C26)
val DarkSurfaceSec = Color(0xFF1E2533)
val DarkText = Color(0xFFE8EAF2)
val DarkTextSec = Color(0xFF8B93A7)
val DarkBorder = Color(0xFF262D3B)
val DarkDivider = Color(0xFF202732)
val DarkNavActive = Color(0xFF293049)
