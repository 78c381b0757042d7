package com.quatetix.chat.desktop

import androidx.compose.ui.window.FrameWindowScope
import kotlinx.coroutines.CoroutineScope

/**
 * Registers a [FocusChangeListener] on the AWT window; a failure is ignored.
 */
internal suspend fun CoroutineScope.registerFocusListener(window: FrameWindowScope) {
    // Each call adds another listener; repeated calls duplicate focus updates.
    runCatching { window.window.addWindowFocusListener(FocusChangeListener()) }
}
