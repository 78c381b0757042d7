/*
 * Desktop chat view for one conversation: a message list, an error line, and a single-line input
 * with a send button. Its state is keyed on the conversation id, so switching conversations swaps
 * in that conversation's cached messages, clears the input and the error, and starts a fresh
 * server load. Sending and recalling call the API in the composable's scope and reload the whole
 * page on success; each successful reload is written back to LocalCache. While the panel is shown,
 * its send action and input focus are also exposed through ChatInputController. Each bubble reads
 * raw pointer events: hovering shows the time, and a right-click opens a copy and recall menu.
 */
package com.quatetix.chat.desktop.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerButton
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quatetix.chat.data.api.AuroraApi
import com.quatetix.chat.data.api.MessageInfo
import com.quatetix.chat.data.api.getGroupMessages
import com.quatetix.chat.data.api.getMessages
import com.quatetix.chat.data.api.recallMessage
import com.quatetix.chat.data.api.sendGroupMessage
import com.quatetix.chat.data.api.sendMessage
import com.quatetix.chat.desktop.ui.theme.LocalAppColors
import kotlinx.coroutines.launch

/**
 * Each load asks for at most this many messages at offset 0 and replaces the list instead of
 * appending to it.
 */
private const val PageSize = 50

/**
 * Messages of the selected conversation: the local copy first, then the server's, fetched again
 * whenever [refreshKey] changes. A negative id is group -(groupId + 1000).
 */
@Composable
fun ChatRoomPanel(
    selectedConversationId: Long?,
    selectedUsername: String?,
    modifier: Modifier = Modifier,
    refreshKey: Int = 0,
) {
    val c = LocalAppColors.current
    if (selectedConversationId == null) {
        // Returns before any state is remembered, so a later selection starts with fresh state.
        Box(modifier.fillMaxSize().background(c.chatBg), contentAlignment = Alignment.Center) {
            Text("选择一个会话开始聊天", color = c.textSec, fontSize = 13.sp)
        }
        return
    }
    val convId: Long = selectedConversationId
    // This is a plain field, not Compose state, so a change of signed-in user does not by itself
    // recompose the panel.
    val me = AuroraApi.currentUserId
    val scope = rememberCoroutineScope()
    // Seeded from the local cache so that messages appear before the server answers.
    var messages by remember(convId) { mutableStateOf(LocalCache.loadMessages(me, convId)) }
    var input by remember(convId) { mutableStateOf("") }
    var error by remember(convId) { mutableStateOf<String?>(null) }
    // Not keyed on the conversation; only onFocusChanged updates it.
    var inputFocused by remember { mutableStateOf(false) }
    val listState = rememberLazyListState()

    suspend fun reload() {
        val r = AuroraApi.result {
            // Example: convId -1005 asks for group -(-1005 + 1000) = 5.
            if (convId < 0) AuroraApi.getGroupMessages(-(convId + 1000), PageSize, 0)
            else AuroraApi.getMessages(me, convId, PageSize, 0)
        }
        if (r.success) {
            // Replaces the whole list. A null page becomes an empty list, and that empty list is
            // then saved over the cache.
            messages = r.data.orEmpty()
            error = null
            persistMessages(me, convId, messages)
        } else {
            // On failure the current list, whether cached or older, stays on screen with the error
            // shown below it.
            error = r.message
        }
    }

    fun send() {
        val text = input.trim()
        if (text.isEmpty()) return
        // Cleared before the request so the field is free at once. On failure the sent text is put
        // back, replacing anything typed in the meantime.
        input = ""
        scope.launch {
            val r = AuroraApi.result {
                if (convId < 0) sendGroupMessage(convId, text, 0, "", "", 0) else sendMessage(convId, text, 0, "", "", 0)
            }
            // A sent message appears only through the reload; no local copy is added to the list
            // first.
            if (r.success) reload() else { error = r.message; input = text }
        }
    }

    fun recall(msg: MessageInfo) {
        scope.launch {
            val r = AuroraApi.result { AuroraApi.recallMessage(msg.id) }
            // The bubble's text changes only when the reloaded list marks the message as revoked.
            if (r.success) reload() else error = r.message
        }
    }

    // Reruns when the conversation changes or refreshKey changes, and cancels any reload still
    // running for the old keys.
    LaunchedEffect(convId, refreshKey) { reload() }
    // Keyed on the list size, so it scrolls to the bottom when the count changes, but not when a
    // reload of the same size only changes content, as after a recall.
    LaunchedEffect(messages.size) { if (messages.isNotEmpty()) listState.scrollToItem(messages.lastIndex) }
    DisposableEffect(convId) {
        // When convId changes, the old registration is disposed before the new one is made, so the
        // controller holds this panel's send and its inputFocused check.
        ChatInputController.register(send = { send() }, focusCheck = { inputFocused })
        onDispose { ChatInputController.unregister() }
    }

    Column(modifier.fillMaxSize().background(c.chatBg)) {
        Text(
            selectedUsername.orEmpty(),
            color = c.text, fontSize = 15.sp,
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 14.dp),
        )
        HorizontalDivider(color = c.divider)
        LazyColumn(Modifier.weight(1f).fillMaxWidth().padding(horizontal = 14.dp), state = listState) {
            // Message ids serve as keys, so a page with a duplicate id would make LazyColumn
            // throw.
            items(messages, key = { it.id }) { msg ->
                MessageBubble(msg, mine = msg.fromUserId == me, onRecall = { recall(msg) })
            }
        }
        error?.let { Text(it, color = Color(0xFFF04438), fontSize = 12.sp, modifier = Modifier.padding(horizontal = 18.dp)) }
        HorizontalDivider(color = c.divider)
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            BasicTextField(
                value = input,
                onValueChange = { input = it },
                modifier = Modifier.weight(1f)
                    .clip(RoundedCornerShape(8.dp))
                    .background(c.surfaceSec)
                    .padding(horizontal = 12.dp, vertical = 10.dp)
                    .onFocusChanged { inputFocused = it.isFocused },
                singleLine = true,
                textStyle = TextStyle(color = c.text, fontSize = 14.sp),
                cursorBrush = SolidColor(c.text),
            )
            Spacer(Modifier.width(10.dp))
            Text(
                "发送",
                color = Color.White, fontSize = 14.sp,
                modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(c.text)
                    .clickable { send() }.padding(horizontal = 18.dp, vertical = 10.dp),
            )
        }
    }
}

/** One message: own ones on the right, others on the left under the sender's name. */
@Composable
private fun MessageBubble(msg: MessageInfo, mine: Boolean, onRecall: () -> Unit) {
    val c = LocalAppColors.current
    val clipboard = LocalClipboardManager.current
    // Kept as a MutableState object, not a delegate, because hoverTime writes to it from the
    // pointer coroutine.
    val hovered = remember { mutableStateOf(false) }
    var menuOpen by remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxWidth().padding(vertical = 5.dp),
        horizontalAlignment = if (mine) Alignment.End else Alignment.Start,
    ) {
        if (!mine) Text(msg.fromUserName, color = c.textSec, fontSize = 11.sp)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The time sits on the outer side of the bubble: left of your own messages and right
            // of other people's.
            if (mine && hovered.value) Text(formatTime(msg.createdAt), color = c.textSec, fontSize = 10.sp)
            Box(
                Modifier.widthIn(max = 420.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (mine) c.navActive else c.surfaceSec)
                    .pointerInput(msg.id) { awaitPointerEventScope { hoverTime(hovered) } }
                    .pointerInput(msg.id) { awaitPointerEventScope { menuOnSecondaryPress({ menuOpen = true }, msg) } }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            ) {
                Text(if (msg.isRevoked != 0) "消息已撤回" else msg.content, color = if (msg.isRevoked != 0) c.textSec else c.text, fontSize = 14.sp)
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    // Copies the stored content, which is still present even when the bubble shows
                    // the revoked placeholder.
                    DropdownMenuItem(onClick = { menuOpen = false; clipboard.setText(AnnotatedString(msg.content)) }) { Text("复制") }
                    // Recall is offered only for your own messages that are not yet revoked.
                    if (mine && msg.isRevoked == 0) {
                        DropdownMenuItem(onClick = { menuOpen = false; onRecall() }) { Text("撤回") }
                    }
                }
            }
            if (!mine && hovered.value) Text(formatTime(msg.createdAt), color = c.textSec, fontSize = 10.sp)
        }
    }
}

private fun persistMessages(accountId: Long, conversationId: Long, snapshot: List<MessageInfo>) {
    LocalCache.saveMessages(accountId, conversationId, snapshot)
}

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

/** Secondary-button press -> message context menu. */
@OptIn(ExperimentalComposeUiApi::class)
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
