package com.quatetix.chat.desktop

import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.WindowState
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Polls [focusFile]: when it appears, it is deleted and the window is
 * brought to front and focused through AWT.
 */
internal suspend fun CoroutineScope.watchFocusFile(
    focusFile: File,
    window: FrameWindowScope,
    windowState: WindowState,
) {
    while (true) {
        if (focusFile.exists()) {
            // Deleted first so one request raises the window once; if deletion fails, the file
            // stays and every 300 ms poll raises it again.
            runCatching { focusFile.delete() }
            window.window.toFront()
            window.window.requestFocus()
        }
        // Keep the minimized state in sync with DesktopNotifier.
        DesktopNotifier.windowMinimized = windowState.isMinimized
        delay(300)
    }
}
