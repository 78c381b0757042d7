package com.quatetix.chat.desktop.ui

import androidx.compose.runtime.MutableState
import com.quatetix.chat.data.api.AuroraApi
import com.quatetix.chat.data.api.UserInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun saveProfile(scope: CoroutineScope, editingState: MutableState<Boolean>, savingState: MutableState<Boolean>, editNameState: MutableState<String>, editSigState: MutableState<String>, savedMsgState: MutableState<String?>, loadingState: MutableState<Boolean>, meState: MutableState<UserInfo?>) {
    setProfileEditing(editingState, true)
    setProfileSaving(savingState, true)
    val r = AuroraApi.updateProfile(profileEditName(editNameState).trim(), profileEditSig(editSigState).trim())
    setProfileSaving(savingState, false)
    if (r.success) {
        setProfileSavedMsg(savedMsgState, "已保存")
        // The cached name and signature change only on success, using the same trimmed values that
        // were sent.
        AuroraApi.currentUserName = profileEditName(editNameState).trim()
        AuroraApi.currentUserSignature = profileEditSig(editSigState).trim()
        setProfileEditing(editingState, false)
        loadProfile(scope, loadingState, meState, editNameState, editSigState)
    } else {
        setProfileSavedMsg(savedMsgState, "保存失败：${r.message}")
    }
    // Clears the message after 2.5 seconds only if it still shows this save's own text, so a newer
    // message set meanwhile stays visible.
    scope.launch { delay(2500); if (profileSavedMsg(savedMsgState) == "已保存" || profileSavedMsg(savedMsgState) == "保存失败：${r.message}") setProfileSavedMsg(savedMsgState, null) }
}
