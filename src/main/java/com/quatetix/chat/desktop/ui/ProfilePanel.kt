/*
 * Shows the signed-in user's profile in a fixed-width card and lets them edit the username and
 * signature. On first composition, load fetches the user named by AuroraApi.currentUserId into
 * remembered MutableState holders (me, loading, editName, editSig). The card shows a spinner while
 * nothing is loaded, then the read-only details and the edit form. The Save button runs
 * saveProfile, which sends the trimmed fields, sets a status message, and on success updates
 * AuroraApi's cached name and signature and calls load again. All state is created in ProfilePanel
 * and passed by reference to the helpers, which write it directly.
 */
package com.quatetix.chat.desktop.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quatetix.chat.data.api.AuroraApi
import com.quatetix.chat.data.api.UserInfo
import com.quatetix.chat.data.api.getUserInfo
import com.quatetix.chat.data.api.updateProfile
import com.quatetix.chat.desktop.ui.theme.LocalAppColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@Composable
fun ProfilePanel(modifier: Modifier = Modifier) {
    val c = LocalAppColors.current
    val scope = rememberCoroutineScope()

    val loading = remember { mutableStateOf(true) }
    val me = remember { mutableStateOf<UserInfo?>(null) }
    val editName = remember { mutableStateOf("") }
    val editSig = remember { mutableStateOf("") }
    val editing = remember { mutableStateOf(false) }
    val saving = remember { mutableStateOf(false) }
    val savedMsg = remember { mutableStateOf<String?>(null) }

    // The Unit key runs this once per entry into composition. load only launches a coroutine in
    // the composition-bound scope and returns at once, so the fetch is cancelled if the panel
    // leaves composition.
    LaunchedEffect(Unit) { load(scope, loading, me, editName, editSig) }

    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Box(Modifier.width(460.dp), contentAlignment = Alignment.TopStart) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(c.surface, RoundedCornerShape(16.dp))
                    .padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val u = me.value
                // If me is null and loading is false (no user id, or the fetch failed), neither
                // branch draws anything and the card stays empty.
                if (u != null) {
                    // The avatar label falls back to the email when the username is blank.
                    AsyncAvatar(u.id, u.username.ifBlank { u.email }, Modifier.size(84.dp))
                    Spacer(Modifier.height(12.dp))
                    Text(
                        u.username.ifBlank { "未命名" },
                        color = c.text, fontSize = 20.sp, fontWeight = FontWeight.Bold
                    )
                    if (u.signature.isNotBlank()) {
                        Spacer(Modifier.height(4.dp))
                        Text(u.signature, color = c.textSec, fontSize = 13.sp)
                    }
                } else if (loading.value) {
                    Spacer(Modifier.height(20.dp))
                    CircularProgressIndicator(Modifier.size(28.dp))
                    Spacer(Modifier.height(20.dp))
                }

                if (u != null) {
                    Spacer(Modifier.height(18.dp))
                    HorizontalDivider(color = c.divider)
                    Spacer(Modifier.height(14.dp))

                    InfoRow("ID", u.id.toString())
                    InfoRow("邮箱", u.email)
                    InfoRow("QQ", u.qqNumber.ifBlank { "—" })
                    // createdAt may arrive in seconds or milliseconds, and formatProfileTs handles
                    // both.
                    InfoRow("注册时间", formatProfileTs(u.createdAt))
                    // Zero or negative online time shows a dash rather than "0 秒".
                    InfoRow("在线时长", if (u.onlineTimeSeconds > 0) formatDuration(u.onlineTimeSeconds) else "—")

                    Spacer(Modifier.height(18.dp))
                    Text(
                        "编辑资料",
                        color = c.text,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(c.surfaceSec, RoundedCornerShape(8.dp))
                            .padding(horizontal = 12.dp, vertical = 9.dp)
                    )
                    Spacer(Modifier.height(10.dp))
                    OutlinedTextField(
                        editName.value,
                        { editName.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = TextStyle(fontSize = 14.sp),
                        label = { Text("用户名") },
                        singleLine = true
                    )
                    Spacer(Modifier.height(10.dp))
                    OutlinedTextField(
                        editSig.value,
                        { editSig.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = TextStyle(fontSize = 13.sp),
                        label = { Text("个性签名") },
                        minLines = 2
                    )
                    savedMsg.value?.let { msg ->
                        Spacer(Modifier.height(8.dp))
                        Text(msg, color = c.textSec, fontSize = 12.sp)
                    }

                    Spacer(Modifier.height(14.dp))
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                        verticalAlignment = Alignment.Top
                    ) {
                        // editing is set true only inside saveProfile and is reset only on a
                        // successful save, so Cancel shows during a save and after a failed one.
                        // It restores the fields from the last loaded user.
                        if (editing.value) {
                            TextButton(onClick = {
                                editing.value = false
                                editName.value = u.username
                                editSig.value = u.signature
                            }) { Text("取消", color = c.textSec) }
                        }
                        Button(
                            onClick = {
                                scope.launch { saveProfile(scope, editing, saving, editName, editSig, savedMsg, loading, me) }
                            },
                            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 0.dp)
                        ) {
                            // The spinner replaces the label while savingState is true.
                            if (saving.value) CircularProgressIndicator(Modifier.size(16.dp))
                            else Text("保存", fontSize = 14.sp)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun InfoRow(label: String, value: String) {
    val c = LocalAppColors.current
    // The label column is a fixed 80dp, and weight(1f) gives the value the rest of the row.
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        Text(label, color = c.textSec, fontSize = 13.sp, modifier = Modifier.width(80.dp))
        Text(value, color = c.text, fontSize = 13.sp, modifier = Modifier.weight(1f))
    }
}

private fun formatProfileTs(ts: Long): String {
    // Zero or a negative value means unset and shows a dash.
    if (ts <= 0) return "—"
    // Values this large are treated as milliseconds
    val sec = if (ts > 100_000_000_000L) ts / 1000 else ts
    // For example, 1_700_000_000_000 is above the threshold and becomes 1_700_000_000 seconds,
    // then a date in the system time zone. 1_700_000_000 is used as seconds unchanged.
    return DateTimeFormatter.ofPattern("yyyy-MM-dd").format(Instant.ofEpochSecond(sec).atZone(ZoneId.systemDefault()))
}

/**
 * The branches are checked from largest to smallest. 5400 gives "1.5 小时", 125 gives "2 分钟" because
 * integer division truncates, and 59 gives "59 秒". The %.1f formatting uses the default locale.
 */
private fun formatDuration(sec: Long): String = when {
    sec >= 3600 -> "%.1f 小时".format(sec / 3600.0)
    sec >= 60 -> "${sec / 60} 分钟"
    else -> "$sec 秒"
}

private fun load(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    me: MutableState<UserInfo?>,
    editName: MutableState<String>,
    editSig: MutableState<String>
) {
    // Setting loading true shows the spinner only when me is null. On a refresh after a save, the
    // old data stays visible until the new data arrives.
    scope.launch {
        loading.value = true
        val uid = AuroraApi.currentUserId
        // With no signed-in user, no request is made and loading is cleared so the spinner stops.
        if (uid <= 0) { loading.value = false; return@launch }
        val r = AuroraApi.result { AuroraApi.getUserInfo(uid) }
        // On failure me keeps its previous value and the edit fields are left as they were.
        if (r.success && r.data != null) {
            me.value = r.data
            // A successful load overwrites the edit fields with the server's values, which
            // replaces any text typed since the last load.
            editName.value = r.data.username
            editSig.value = r.data.signature
        }
        loading.value = false
    }
}

private suspend fun saveProfile(scope: CoroutineScope, editingState: MutableState<Boolean>, savingState: MutableState<Boolean>, editNameState: MutableState<String>, editSigState: MutableState<String>, savedMsgState: MutableState<String?>, loadingState: MutableState<Boolean>, meState: MutableState<UserInfo?>) {
    // Setting editing true for the whole save makes the Cancel button appear.
    editingState.value = true
    savingState.value = true
    // Both fields are trimmed before sending, and the same trimmed text is cached below on
    // success.
    val r = AuroraApi.result { AuroraApi.updateProfile(editNameState.value.trim(), editSigState.value.trim()) }
    savingState.value = false
    if (r.success) {
        savedMsgState.value = "已保存"
        // The app-wide cached name and signature change only after the server accepts the update.
        AuroraApi.currentUserName = editNameState.value.trim()
        AuroraApi.currentUserSignature = editSigState.value.trim()
        editingState.value = false
        // load launches its own coroutine, so saveProfile does not wait for the refresh before
        // starting the message timer.
        load(scope, loadingState, meState, editNameState, editSigState)
    } else {
        // On failure editing stays true, so Cancel remains available to restore the last loaded
        // values.
        savedMsgState.value = "保存失败：${r.message}"
    }
    // After 2500 ms the message is cleared only if it still equals one of the two texts this call
    // could set. Because the check compares text, a timer from an earlier save also clears an
    // identical message set by a later save.
    scope.launch { delay(2500); if (savedMsgState.value == "已保存" || savedMsgState.value == "保存失败：${r.message}") savedMsgState.value = null }
}
