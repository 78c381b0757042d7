package com.quatetix.chat.desktop.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventType

/** Keeps [hovered] in sync with pointer enter/exit events. */
private suspend fun AwaitPointerEventScope.hoverTime(hovered: MutableState<Boolean>) {
    // Never returns on its own; it ends only when the enclosing pointer-input coroutine is
    // cancelled.
    while (true) {
        when (awaitPointerEvent().type) {
            PointerEventType.Enter -> hovered.value = true
            PointerEventType.Exit -> hovered.value = false
            else -> {}
        }
    }
}
