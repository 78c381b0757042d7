/*
 * Renders the desktop chat window's conversation list, with a search box and a right-click menu on
 * each row for pinning and editing a remark. ConversationListPanel holds the search query and the
 * remark dialog state, filters the incoming list locally and hands each visible item to
 * ConversationRow. Rows send clicks, pin toggles and remark requests back up through callbacks.
 * The panel opens a dialog for remarks and calls onSetRemark only when the user confirms. The
 * panel never sorts or stores conversations, so order, pin state and remarks change only when the
 * caller passes a new list.
 */
package com.quatetix.chat.desktop.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quatetix.chat.desktop.ui.theme.AuroraPrimary
import com.quatetix.chat.desktop.ui.theme.LocalAppColors

/**
 * The list is stateless apart from the query, dialog target and input buffer. Selection, pinning
 * and remarks are reported through callbacks, whose defaults do nothing.
 */
@Composable
fun ConversationListPanel(
    conversations: List<ConversationItem>,
    selectedId: Long?,
    onSelect: (Long) -> Unit,
    onTogglePin: (Long) -> Unit = {},
    onSetRemark: (Long, String) -> Unit = { _, _ -> },
    modifier: Modifier = Modifier
) {
    val c = LocalAppColors.current
    // 备注弹窗：目标会话 + 输入缓冲
    var remarkTarget by remember { mutableStateOf<ConversationItem?>(null) }
    // Holds the dialog's edits apart from the conversation, so cancelling leaves the stored remark
    // untouched.
    var remarkInput by remember { mutableStateOf("") }
    // 搜索关键字：本地过滤会话列表，支持名称/内容模糊匹配
    var query by remember { mutableStateOf("") }
    // Keyed on both inputs, so filtering reruns only when the list or the query changes, not on
    // every recomposition.
    val filtered = remember(conversations, query) {
        // A query of only spaces counts as blank and shows the full list. A non-blank query is
        // matched as typed, spaces included: "ab" matches a name "Abc", but "ab " does not.
        if (query.isBlank()) conversations
        else conversations.filter {
            it.name.contains(query, ignoreCase = true) ||
                it.lastMessage.contains(query, ignoreCase = true)
        }
    }

    Column(modifier.background(c.listBg)) {
        SearchBar(query, { query = it })
        Spacer(Modifier.height(8.dp))
        // The two empty messages tell apart a list with no conversations from a search with no
        // matches.
        if (filtered.isEmpty()) {
            Box(Modifier.fillMaxWidth().padding(20.dp), contentAlignment = Alignment.Center) {
                Text(
                    if (conversations.isEmpty()) "暂无会话" else "未找到相关会话",
                    color = c.textSec, fontSize = 13.sp
                )
            }
        } else {
            LazyColumn {
                // Keys must be unique ids, which Compose requires. They keep each row's menu state
                // attached to its conversation when the caller reorders the list, for example
                // after pinning.
                items(filtered, key = { it.id }) { conv ->
                    ConversationRow(conv, selected = selectedId == conv.id,
                        onClick = { onSelect(conv.id) },
                        onTogglePin = { onTogglePin(conv.id) },
                        onRequestRemark = {
                            remarkInput = conv.remark
                            remarkTarget = conv
                        }
                    )
                }
            }
        }
    }

    // 暂无备注对话框
    if (remarkTarget != null) {
        // The dialog exists only while remarkTarget is non-null, which is what the !! in the
        // confirm handler relies on. Confirming trims the input and passes it on even if it ends
        // up empty. Dismissing or cancelling discards it without calling onSetRemark.
        AlertDialog(
            onDismissRequest = { remarkTarget = null },
            confirmButton = {
                TextButton(onClick = {
                    onSetRemark(remarkTarget!!.id, remarkInput.trim())
                    remarkTarget = null
                }) { Text("确定") }
            },
            dismissButton = {
                TextButton(onClick = { remarkTarget = null }) { Text("取消") }
            },
            title = { Text("暂无备注") },
            text = {
                BasicTextField(
                    value = remarkInput,
                    onValueChange = { remarkInput = it },
                    modifier = Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(6.dp))
                        .background(c.surfaceSec)
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    singleLine = true,
                    textStyle = TextStyle(color = c.text, fontSize = 14.sp),
                    cursorBrush = SolidColor(c.text)
                )
            }
        )
    }
}

/** 会话搜索框。 */
@Composable
private fun SearchBar(query: String, onQueryChange: (String) -> Unit) {
    // SearchBar is stateless: the caller owns the query and receives every keystroke through
    // onQueryChange.
    val c = LocalAppColors.current
    // The first padding acts as an outer margin because it comes before clip and background. The
    // second padding insets the icon and field inside the rounded fill.
    Row(
        Modifier.fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 10.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(c.surfaceSec)
            .padding(horizontal = 10.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.Search, "搜索", Modifier.size(16.dp), tint = c.textSec)
        Spacer(Modifier.width(6.dp))
        // weight(1f) lets the field take all width left after the icon and spacer.
        BasicTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier.weight(1f),
            singleLine = true,
            textStyle = TextStyle(color = c.text, fontSize = 13.sp),
            cursorBrush = SolidColor(c.text)
        )
    }
}

/** 单条会话：桌面右键弹出 置顶 / 暂无备注 菜单。 */
@Composable
private fun ConversationRow(
    conv: ConversationItem,
    selected: Boolean,
    onClick: () -> Unit,
    onTogglePin: () -> Unit,
    onRequestRemark: () -> Unit,
) {
    val c = LocalAppColors.current
    // Each row has its own menu flag, so opening one row's menu does not affect the others.
    var menuOpen by remember { mutableStateOf(false) }
    // 置顶用导航选中高亮底，让置顶项始终醒目；普通选中用弱底
    val bg = when {
        // Pinned is checked first, so a pinned row keeps the stronger colour even when it is also
        // selected. Only unpinned selected rows get the faded surface.
        conv.pinned -> c.navActive
        selected -> c.surfaceSec.copy(alpha = 0.55f)
        else -> Color.Transparent
    }
    Row(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(bg)
            // 桌面右键打开会话菜单
            .pointerInput(Unit) {
                // The Unit key means this loop starts once and runs for the row's lifetime. It
                // only reads events and never consumes them, so the clickable below still receives
                // its clicks.
                awaitPointerEventScope {
                    while (true) {
                        val event = awaitPointerEvent()
                        // The menu opens only on a press that includes the secondary button. Moves
                        // and releases pass through.
                        if (event.type == PointerEventType.Press && event.buttons.isSecondaryPressed) {
                            menuOpen = true
                        }
                    }
                }
            }
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 头像用户 ID 为 0 时回落到会话 ID
        val avatarKey = if (conv.avatarUserId != 0L) conv.avatarUserId else conv.id
        // If avatarUserId is 0 and the conversation id is 57, the avatar is looked up with key 57.
        AsyncAvatar(avatarKey, conv.name, Modifier.size(42.dp), conv.isOfficialGroup)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(conv.name, Modifier.weight(1f), color = c.text, fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 1)
                Spacer(Modifier.width(6.dp))
                Text(conv.time, color = c.textSec, fontSize = 11.sp)
            }
            Spacer(Modifier.height(3.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(conv.lastMessage, Modifier.weight(1f), color = c.textSec, fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis, maxLines = 1)
                // The badge and its spacer appear only for a positive unread count, so zero leaves
                // the message text the full width.
                if (conv.unread > 0) { Spacer(Modifier.width(8.dp)); UnreadBadge(conv.unread) }
            }
        }
    }
    DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
        // Each item closes the menu before running its callback, so the menu is gone before the
        // dialog or the pin change shows.
        DropdownMenuItem(onClick = { menuOpen = false; onTogglePin() }) {
            // The label follows the current pin state, so the same item both pins and unpins.
            Text(if (conv.pinned) "取消置顶" else "置顶")
        }
        DropdownMenuItem(onClick = { menuOpen = false; onRequestRemark() }) { Text("暂无备注") }
    }
}

@Composable
private fun Avatar(text: String, modifier: Modifier = Modifier) {
    // Draws a circle filled with the primary theme colour and shows the whole text in upper case,
    // not just its first letter.
    Box(modifier.clip(CircleShape).background(AuroraPrimary), contentAlignment = Alignment.Center) {
        Text(text.uppercase(), color = Color.White, fontSize = 16.sp)
    }
}

@Composable
private fun UnreadBadge(count: Int) {
    Box(
        Modifier.clip(RoundedCornerShape(8.dp)).background(Color(0xFFF04438))
            .padding(horizontal = 6.dp, vertical = 1.dp),
        contentAlignment = Alignment.Center
    ) {
        // Counts above 99 are capped: 150 shows "99+", while 7 shows "7".
        Text(if (count > 99) "99+" else "$count", color = Color.White, fontSize = 10.sp,
            fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    }
}
