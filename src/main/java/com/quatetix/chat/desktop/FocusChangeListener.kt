/*
 * Keeps DesktopNotifier.windowFocused equal to the window's AWT focus state: true when focus is
 * gained, false when it is lost.
 */
package com.quatetix.chat.desktop

import java.awt.event.WindowEvent
import java.awt.event.WindowFocusListener

/**
 * 窗口激活状态监听：把焦点变化同步给 [DesktopNotifier]。
 */
internal class FocusChangeListener : WindowFocusListener {
    override fun windowGainedFocus(e: WindowEvent) { DesktopNotifier.windowFocused = true }
    override fun windowLostFocus(e: WindowEvent) { DesktopNotifier.windowFocused = false }
}
