package com.quatetix.chat.desktop.ui

import androidx.compose.runtime.MutableState
import com.quatetix.chat.data.api.AuroraApi

internal suspend fun emailLogin(mail: String, onLoginSuccess: (Boolean) -> Unit, passwordState: MutableState<String>, loadingState: MutableState<Boolean>, errorMsgState: MutableState<String?>) {
    val result = AuroraApi.login(mail, emailLoginCardPassword(passwordState))
    // Loading is turned off before branching, so both success and failure end the loading state.
    setEmailLoginCardLoading(loadingState, false)
    if (result.success) {
        onLoginSuccess(true)
    } else {
        setEmailLoginCardError(errorMsgState, result.message)
    }
}
