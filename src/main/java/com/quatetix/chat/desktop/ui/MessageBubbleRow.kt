package com.quatetix.chat.desktop.ui

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerButton
import androidx.compose.ui.input.pointer.PointerEventType
import com.quatetix.chat.data.api.MessageInfo

/** Secondary-button press -> message context menu. */
private suspend fun AwaitPointerEventScope.menuOnSecondaryPress(onMenu: (MessageInfo) -> Unit, msg: MessageInfo) {
    while (true) {
        val e = awaitPointerEvent()
        // Fires on press, not release, and leaves the event unconsumed, so other handlers still
        // receive it.
        if (e.type == PointerEventType.Press && e.button == PointerButton.Secondary) {
            onMenu(msg)
        }
    }
}
