package com.quatetix.chat.desktop.ui

/** Holds the registered send action and focus check of the chat input. */
object ChatInputController {
    @Volatile private var sendAction: (() -> Unit)? = null
    // A provider rather than a stored value, so focus is checked at the moment of sending.
    @Volatile private var hasFocusProvider: (() -> Boolean)? = null

    fun register(send: () -> Unit, focusCheck: () -> Boolean) { sendAction = send; hasFocusProvider = focusCheck }
    fun unregister() { sendAction = null; hasFocusProvider = null }
    fun trySend(): Boolean {
        // Read once so a concurrent unregister cannot clear it between the check and the call.
        val action = sendAction ?: return false
        // No registered check counts as unfocused.
        if (hasFocusProvider?.invoke() != true) return false
        action()
        return true
    }
}
