/*
 * Logs in with the mail and the current password, then reports success or stores the returned
 * message.
 */
package com.quatetix.chat.desktop.ui

import androidx.compose.runtime.MutableState
import com.quatetix.chat.data.api.AuroraApi

internal suspend fun emailLogin(mail: String, onLoginSuccess: (Boolean) -> Unit, passwordState: MutableState<String>, loadingState: MutableState<Boolean>, errorMsgState: MutableState<String?>) {
    val result = AuroraApi.login(mail, passwordState.value)
    // Loading is cleared before either branch, so both outcomes end it.
    loadingState.value = false
    if (result.success) {
        onLoginSuccess(true)
    } else {
        errorMsgState.value = result.message
    }
}
