/*
 * Switches the window between maximized and restored bounds, hidden behind a fade. Alpha runs
 * linearly from 1 to 0 over 120 ms, the bounds change while alpha is 0, and alpha then eases back
 * to 1 over 180 ms. The caller's isMaximized and savedBounds states carry the toggle from one call
 * to the next.
 */
package com.quatetix.chat.desktop

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import androidx.compose.ui.window.FrameWindowScope
import java.awt.GraphicsEnvironment
import java.awt.Rectangle
import kotlinx.coroutines.CoroutineScope

/**
 * 切换最大化/还原：先线性淡出，在透明度为 0 时换成目标尺寸，再淡入恢复。
 */
internal suspend fun CoroutineScope.animateMaximizeToggle(
    window: FrameWindowScope,
    minimizeAlpha: MutableState<Float>,
    isMaximized: MutableState<Boolean>,
    savedBounds: MutableState<Rectangle?>,
) {
    // 淡出 1 → 0。
    Animatable(1f).animateTo(0f, tween(120, easing = LinearEasing)) {
        minimizeAlpha.value = value
    }
    // 透明度为 0 时原地换尺寸。
    if (isMaximized.value) {
        // If savedBounds is null, the size is left as it is, but the window is still marked as
        // restored.
        savedBounds.value?.let { window.window.bounds = it }
        isMaximized.value = false
    } else {
        savedBounds.value = window.window.bounds
        window.window.bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().maximumWindowBounds
        isMaximized.value = true
    }
    minimizeAlpha.value = 0f
    // 淡入 0 → 1。
    Animatable(0f).animateTo(1f, tween(180, easing = FastOutSlowInEasing)) {
        minimizeAlpha.value = value
    }
}
