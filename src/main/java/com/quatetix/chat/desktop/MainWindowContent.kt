package com.quatetix.chat.desktop

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.WindowState
import com.quatetix.chat.desktop.ui.App
import com.quatetix.chat.desktop.ui.AppTitleBar
import java.awt.Rectangle
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class MainWindowContent(
    private val focusFile: File?,
    private val windowScope: FrameWindowScope,
    private val windowState: WindowState,
    private val coroutineScope: CoroutineScope,
    private val application: ApplicationScope,
    private val isMaximized: MutableState<Boolean>,
    private val minimizeAlpha: MutableState<Float>,
    private val contentOffsetY: MutableState<Int>,
    private val savedBounds: MutableState<Rectangle?>,
) {
    @Composable
    operator fun invoke() {
        // Each LaunchedEffect(Unit) starts once when this content enters composition and is not
        // restarted on recomposition. Keeping them separate lets either run or suspend without
        // blocking the other.
        LaunchedEffect(Unit) { syncFocusFile(focusFile, windowScope, windowState) }
        LaunchedEffect(Unit) { windowScope.watchWindow() }
        Column(Modifier.fillMaxSize()) {
            // On close, the instance lock is released before exitApplication so the lock is not
            // left held once the application shuts down.
            AppTitleBar(
                windowScope = windowScope,
                isMaximized = isMaximized.value,
                onMinimize = { coroutineScope.launch { windowState.minimize(windowScope, minimizeAlpha, contentOffsetY) } },
                onMaximizeOrRestore = {
                    coroutineScope.launch {
                        windowScope.toggleMaximize(minimizeAlpha, isMaximized, savedBounds)
                    }
                },
                onClose = {
                    releaseInstanceLock()
                    application.exitApplication()
                },
            )
            // Alpha and offset are read inside the graphicsLayer block, so minimize animation
            // updates redraw this layer without recomposing App. They move only the content, never
            // the title bar.
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxSize()
                    .graphicsLayer { alpha = minimizeAlpha.value; translationY = contentOffsetY.value.toFloat() },
            ) {
                App(modifier = Modifier.fillMaxSize())
            }
        }
    }
}
