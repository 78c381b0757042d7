/*
 * Starts the desktop app by restoring saved sessions and then running a Compose application with a
 * tray icon and a main window. Only one process can hold a lock file in the user's home; a later
 * launch leaves a focus-request file there and shows a separate screen instead, whose close or
 * back action exits that process. Both tray icons, their menus and the notifier callback reopen
 * the main window by setting one shared visibility flag. Closing the main window only hides it, so
 * the process stays in the tray until the exit menu item is chosen.
 */
package com.quatetix.chat.desktop

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Tray
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberTrayState
import androidx.compose.ui.window.rememberWindowState
import com.quatetix.chat.desktop.ui.ChatInputController
import com.quatetix.chat.desktop.ui.SessionStore
import java.io.File
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.file.StandardOpenOption

/**
 * Kept open for the life of the process, because closing the channel or releasing the lock would
 * let another launch take it.
 */
private var instanceLockChannel: FileChannel? = null
private var instanceLock: FileLock? = null

// Holds an exclusive lock on a file in the user's home so only one instance runs at a time.
private fun acquireSingleInstanceLock(): Boolean {
    val dir = File(System.getProperty("user.home"), ".aurora_chat")
    // If the directory cannot be made, FileChannel.open throws and the function reports false.
    if (!dir.exists()) dir.mkdirs()
    val lockFile = File(dir, "single_instance.lock")
    return try {
        val ch = FileChannel.open(lockFile.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE)
        // tryLock returns null without blocking when another process holds the lock, and that
        // channel is closed because it is not kept; a lock already held inside this JVM throws
        // instead and also ends in false.
        val lock = ch.tryLock()
        if (lock == null) {
            ch.close()
            false
        } else {
            instanceLockChannel = ch
            instanceLock = lock
            true
        }
    } catch (_: Exception) {
        false
    }
}

/**
 * Each step is guarded separately so a failed release still closes the channel; a second call does
 * nothing because both fields are then null.
 */
internal fun releaseInstanceLock() {
    try { instanceLock?.release() } catch (_: Throwable) {}
    try { instanceLockChannel?.close() } catch (_: Throwable) {}
    instanceLock = null
    instanceLockChannel = null
}

/** A second launch creates this file; the running window watches it and comes to front. */
internal fun focusRequestFile() = File(File(System.getProperty("user.home"), ".aurora_chat"), "focus_request")

fun main() {
    // Sessions are restored before the application composition starts.
    SessionStore.restore()
    application { AuroraApp() }
}

@Composable
private fun ApplicationScope.AuroraApp() {
    // Starts false, so no main window appears until the lock check below has run.
    var windowVisible by remember { mutableStateOf(false) }
    var secondInstanceRequested by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        if (!acquireSingleInstanceLock()) {
            // A failure to create the file is ignored; the secondary screen is still shown.
            runCatching { focusRequestFile().createNewFile() }
            secondInstanceRequested = true
            withFrameNanos { }
            return@LaunchedEffect
        }
        windowVisible = true
        // Each branch waits for the frame that composes its window, so the application does not
        // end first.
        withFrameNanos { }
    }
    val trayState = rememberTrayState()
    LaunchedEffect(Unit) {
        DesktopNotifier.init()
        // The notifier adds its own tray icon besides the Compose Tray below, and activating it
        // also reopens the main window.
        DesktopNotifier.onActivate = { windowVisible = true }
    }
    Tray(
        state = trayState,
        icon = androidx.compose.ui.res.painterResource("ic_launcher_hi.png"),
        tooltip = "Aurora Chat",
        menu = {
            Item("打开 Aurora Chat") { windowVisible = true }
            Separator()
            Item("退出") { exitApplication() }
        },
        onAction = { windowVisible = true },
    )
    // Remembered outside the if, so size and position survive hiding and reshowing the window.
    val mainWindowState = rememberWindowState(placement = WindowPlacement.Floating)
    if (windowVisible) {
        // Closing only hides the window. Enter without Shift is consumed only when trySend returns
        // true; otherwise, and for Shift+Enter, the key goes on to the focused field.
        Window(
            state = mainWindowState,
            onCloseRequest = { windowVisible = false },
            title = "Aurora Chat",
            undecorated = true,
            onPreviewKeyEvent = { it.key == Key.Enter && it.type == KeyEventType.KeyDown && !it.isShiftPressed && ChatInputController.trySend() },
        ) {
            MainWindow(mainWindowState, this@AuroraApp)
        }
    }
    if (secondInstanceRequested) {
        // Shown only in a launch that failed to get the lock; closing it or going back ends this
        // process and leaves the running instance untouched.
        Window(
            state = rememberWindowState(placement = WindowPlacement.Floating),
            onCloseRequest = {
                secondInstanceRequested = false
                exitApplication()
            },
            title = "Aurora Chat",
        ) {
            // The two payment callbacks do nothing in this window.
            com.quatetix.chat.ui.donate.DonateScreen(
                onOpenAliPayApp = {},
                onCopyAliPayId = {},
                onBack = {
                    secondInstanceRequested = false
                    exitApplication()
                },
                fromSecondInstance = true,
            )
        }
    }
}
