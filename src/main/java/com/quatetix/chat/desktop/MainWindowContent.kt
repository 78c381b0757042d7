/*
 * Builds the desktop main window's content: a custom title bar stacked over the app content, in
 * the app theme. MainWindow creates one MainWindowContent holding mutable states for the maximized
 * flag, content alpha, vertical offset and saved bounds. The title-bar callbacks launch animations
 * that write these states, and the content Box reads alpha and offset when it draws. Closing calls
 * releaseInstanceLock before exitApplication.
 */
package com.quatetix.chat.desktop

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.WindowState
import com.quatetix.chat.desktop.ui.App
import com.quatetix.chat.desktop.ui.AppTitleBar
import com.quatetix.chat.desktop.ui.theme.AuroraDesktopTheme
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
        // LaunchedEffect(Unit) runs once when this enters composition and is cancelled when it
        // leaves. No watcher starts when focusFile is null.
        LaunchedEffect(Unit) { focusFile?.let { watchFocusFile(it, windowScope, windowState) } }
        LaunchedEffect(Unit) { registerFocusListener(windowScope) }
        Column(Modifier.fillMaxSize()) {
            windowScope.AppTitleBar(
                isMaximized = isMaximized.value,
                onMinimize = { coroutineScope.launch { animateMinimize(windowState, windowScope, minimizeAlpha, contentOffsetY) } },
                onMaximizeToggle = {
                    coroutineScope.launch {
                        // The animations run in the remembered scope, so they are cancelled if
                        // MainWindow leaves composition.
                        animateMaximizeToggle(windowScope, minimizeAlpha, isMaximized, savedBounds)
                    }
                },
                onClose = {
                    releaseInstanceLock()
                    application.exitApplication()
                },
            )
            // weight(1f) gives the Box all the height left below the title bar. Alpha and offset
            // are read inside the graphicsLayer block, so animating them redraws the layer without
            // recomposing App.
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

/** The main window's content: title bar and App, in the app theme. */
@Composable
fun FrameWindowScope.MainWindow(windowState: WindowState, application: ApplicationScope) {
    val coroutineScope = rememberCoroutineScope()
    // With no keys, remember keeps this instance and its states across recompositions, so
    // focusRequestFile() runs once. windowState and application are taken from the first
    // composition only.
    val content = remember {
        MainWindowContent(
            focusRequestFile(), this, windowState, coroutineScope, application,
            mutableStateOf(false), mutableStateOf(1f), mutableStateOf(0), mutableStateOf(null),
        )
    }
    AuroraDesktopTheme { content() }
}
