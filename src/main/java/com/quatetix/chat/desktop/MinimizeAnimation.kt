/*
 * Plays a 220 ms drop-and-fade animation, then minimizes the window by setting
 * windowState.isMinimized.
 */
package com.quatetix.chat.desktop

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.WindowState
import kotlinx.coroutines.CoroutineScope

/**
 * 最小化：整体内容下坠 + 透明度先缓后快（1 - y²）。动画结束后复位透明度与
 * 偏移，再真正最小化。
 */
internal suspend fun CoroutineScope.animateMinimize(
    windowState: WindowState,
    window: FrameWindowScope,
    minimizeAlpha: MutableState<Float>,
    contentOffsetY: MutableState<Int>,
) {
    val duration = 220
    val suckDepth = 0.5f
    Animatable(0f).animateTo(1f, tween(duration, easing = FastOutSlowInEasing)) {
        // 时序：全程透明度由 1 - y² 控制。
        minimizeAlpha.value = 1f - value * value
        // The offset grows to half the window height. At an eased y of 0.5, the content sits
        // height/4 lower and alpha is 0.75.
        contentOffsetY.value = (window.window.height * suckDepth * value).toInt()
    }
    // 动画完毕：复位透明度与偏移，再真正最小化。
    minimizeAlpha.value = 1f
    // These are reset before minimizing, so the window shows fully opaque and unshifted when it is
    // restored.
    contentOffsetY.value = 0
    windowState.isMinimized = true
}
