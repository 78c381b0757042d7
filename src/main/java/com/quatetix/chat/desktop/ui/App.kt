/*
 * Hosts the whole main window as one composable that owns the login flag, the conversation list
 * and its lookup map, pins, remarks, navigation and dialog state. When the login flag becomes
 * true, a launched effect sets the admin flag and loads conversations. It also merges server-side
 * remarks, starts the push client with a listener that reloads the list, and checks the system
 * announcement once per session. Pin and remark edits are saved through ChatPrefs and applied to
 * the in-memory list; remarks are also sent to the server. Logging out stops push, clears the
 * session and resets every list and selection back to the login view.
 */
package com.quatetix.chat.desktop.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quatetix.chat.data.api.AuroraApi
import com.quatetix.chat.data.api.ConversationInfo
import com.quatetix.chat.data.api.getConversations
import com.quatetix.chat.desktop.DesktopNotifier
import com.quatetix.chat.desktop.PushClient
import com.quatetix.chat.desktop.ui.theme.LocalAppColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Fixed widths for the navigation rail and the conversation list. The management, profile or chat
 * panel takes the remaining width through weight(1f).
 */
private val NavBarWidth = 66.dp
private val ListPanelWidth = 260.dp

@Composable
fun App(modifier: Modifier = Modifier) {
    val c = LocalAppColors.current
    val scope = rememberCoroutineScope()
    // Starts as logged in when AuroraApi already holds a token, so a restored session skips
    // LoginView and triggers the login effect at once.
    var isLoggedIn by remember { mutableStateOf(AuroraApi.authToken != null) }
    var conversations by remember { mutableStateOf<List<ConversationItem>>(emptyList()) }
    // Server conversation records keyed by id. Display-name fallbacks, notification titles and the
    // selected chat's username are looked up here.
    var conversationMap by remember { mutableStateOf<Map<Long, ConversationInfo>>(emptyMap()) }
    var loadingConversations by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Pins and remarks are read from ChatPrefs once per composition lifetime. Later changes go to
    // both this state and ChatPrefs.
    var pinnedIds by remember { mutableStateOf(ChatPrefs.loadPinned()) }
    var remarks by remember { mutableStateOf(ChatPrefs.loadRemarks()) }

    // Re-applies pin flags and moves pinned items to the front. sortedByDescending is stable, so
    // items keep their existing relative order within the pinned and unpinned groups.
    fun rebuildList(raw: List<ConversationItem>) = raw
        .map { it.copy(pinned = pinnedIds.contains(it.id)) }
        .sortedByDescending { it.pinned }

    // 备注优先，其次用户名 / 邮箱，最后保留原名称
    fun applyRemarkAndPin(conv: ConversationItem): ConversationItem {
        // A blank remark counts as none, so the name falls through to the server data.
        val rem = remarks[conv.id]?.takeIf { it.isNotBlank() }
        val info = conversationMap[conv.id]
        return conv.copy(
            name = rem ?: info?.username?.ifEmpty { info.email } ?: conv.name,
            remark = rem.orEmpty(),
            pinned = pinnedIds.contains(conv.id),
        )
    }

    var selectedNav by remember { mutableStateOf(MainNavItem.Chat) }
    var selectedConversationId by remember { mutableStateOf<Long?>(null) }
    // Bumped by push events that touch the open conversation, so ChatRoomPanel can reload on the
    // key change.
    var chatRefreshKey by remember { mutableStateOf(0) }

    var isDeveloper by remember { mutableStateOf(false) }
    var isPlatformAdmin by remember { mutableStateOf(false) }
    var canManage by remember { mutableStateOf(false) }

    // 系统公告状态
    var showAnnouncement by remember { mutableStateOf(false) }
    var announcementJson by remember { mutableStateOf<JSONObject?>(null) }
    // Keeps the announcement check to one run per App instance, even if the login effect runs
    // again after a re-login.
    var announcedThisSession by remember { mutableStateOf(false) }

    // 退出登录
    var showLogoutDialog by remember { mutableStateOf(false) }
    var clearingData by remember { mutableStateOf(false) }

    // Sets isDeveloper by comparing the current user's identifiers against fixed values, and
    // mirrors it into canManage, which controls whether the Management nav entry appears.
    fun refreshAdminAccess() {
        isDeveloper = AuroraApi.currentUserQQ == "1000000001" ||
            AuroraApi.currentUserEmail.equals("developer@mail.example", ignoreCase = true)
        canManage = isDeveloper
    }

    // Replaces the whole list from the server in its own coroutine. On failure the existing list
    // stays and only the error text is set. The loading flag is cleared in both cases.
    fun reloadConversations() {
        scope.launch {
            loadingConversations = true
            error = null
            val result = AuroraApi.result { AuroraApi.getConversations() }
            if (result.success) {
                val list = result.data?.map { conv ->
                    val isOfficial = conv.id < 0L && -(conv.id + 1000) == 1L
                    val remark = remarks[conv.id].orEmpty()
                    ConversationItem(
                        id = conv.id,
                        name = remark.ifEmpty { conv.username.ifEmpty { conv.email } },
                        lastMessage = conv.lastMessage.ifEmpty { "暂无消息" },
                        time = formatTime(conv.lastTime),
                        unread = 0,
                        avatarUserId = conv.id,
                        isOfficialGroup = isOfficial,
                        remark = remark,
                        pinned = pinnedIds.contains(conv.id),
                    )
                }?.sortedByDescending { it.pinned } ?: emptyList()
                // If two records share an id, associateBy keeps the later one. A successful result
                // with null data empties both the map and the list.
                conversationMap = result.data?.associateBy { it.id } ?: emptyMap()
                conversations = list
            } else {
                error = result.message
            }
            loadingConversations = false
        }
    }

    // 切换置顶后同步列表顺序
    fun togglePin(id: Long) {
        // Adding or removing the id flips its pin. The new set is saved before the list is
        // rebuilt, and rebuildList reads pinnedIds, which is already updated.
        val next = if (pinnedIds.contains(id)) pinnedIds - id else pinnedIds + id
        pinnedIds = next
        ChatPrefs.savePinned(next)
        conversations = rebuildList(conversations)
    }

    fun saveRemark(id: Long, name: String) {
        val next = remarks.toMutableMap()
        // A blank name deletes the remark, so the display name falls back to username, then email,
        // then the current name.
        if (name.isBlank()) next.remove(id) else next[id] = name
        remarks = next
        ChatPrefs.saveRemark(id, name)
        conversations = conversations.map { conv ->
            if (conv.id != id) conv else {
                val displayName = next[id].orEmpty().ifEmpty {
                    val info = conversationMap[id]
                    info?.username?.ifEmpty { info.email } ?: conv.name
                }
                conv.copy(name = displayName, remark = next[id].orEmpty())
            }
        }
        // The full remark map is sent, not only the edited entry.
        scope.launch { AuroraApi.syncSettings(remarks = next) }
    }

    // 登录后初始化：权限、会话列表、服务器设置、推送与系统公告
    LaunchedEffect(isLoggedIn) {
        // The effect also runs when isLoggedIn turns false on logout; this return makes that run
        // do nothing.
        if (!isLoggedIn) return@LaunchedEffect
        refreshAdminAccess()
        reloadConversations()
        // 拉取服务器设置，合并到本地
        scope.launch {
            val result = AuroraApi.fetchSettings()
            if (result.success) {
                // Null data on success ends the merge without changes.
                val json = result.data ?: return@launch
                val remoteRemarks = mutableMapOf<Long, String>()
                json.optJSONArray("remarks")?.let { arr ->
                    for (i in 0 until arr.length()) {
                        val obj = arr.getJSONObject(i)
                        remoteRemarks[obj.getLong("conversation_id")] = obj.getString("remark_name")
                    }
                }
                // Server remarks overwrite local ones for the same conversation id, and remarks
                // that exist only locally are kept. The merged map is saved and then applied to
                // the list already shown.
                remarks = remarks.toMutableMap().apply { putAll(remoteRemarks) }
                ChatPrefs.saveRemarksMap(remarks)
                conversations = conversations.map { applyRemarkAndPin(it) }
            }
        }

        // The listener reads selectedConversationId and conversationMap through their state
        // objects when each message arrives, not when it is registered.
        PushClient.start()
        PushClient.addListener { msg ->
            val data = msg.optJSONObject("data")
            // optLong returns 0 for a missing key, and a missing data object also falls back to
            // 0L.
            val convId = data?.optLong("to_user_id") ?: 0L
            val fromId = data?.optLong("from_user_id") ?: 0L
            // A negative to_user_id is used as the conversation id itself; otherwise the sender's
            // id identifies the conversation. For example, to_user_id -1001 targets conversation
            // -1001, while to_user_id 5 from user 8 targets 8.
            val target = if (convId < 0) convId else fromId
            // False when no chat is open, so every event then counts as outside the current chat.
            val affectsCurrentChat = selectedConversationId?.let { target == it } ?: false
            when (msg.optString("type")) {
                "new_message" -> {
                    scope.launch {
                        reloadConversations()
                        if (affectsCurrentChat) chatRefreshKey++
                    }
                    // 桌面通知：窗口不在前台或不是当前会话时弹出
                    if (!DesktopNotifier.windowFocused || DesktopNotifier.windowMinimized || !affectsCurrentChat) {
                        val conv = conversationMap[target]
                        // A missing conversation gives the fixed title. An empty username falls back
                        // to the email.
                        val title = conv?.let { it.username.ifEmpty { it.email } } ?: "Aurora Chat"
                        DesktopNotifier.notify(title, "收到一条新消息")
                    }
                }
                "redpacket_grabbed", "member_joined", "group_member_left", "transfer_received",
                "flash_viewed", "member_removed", "notice", "recall", "redpacket_grab",
                "member_demoted", "group_announcement_changed", "message_revoked", "privacy_request",
                "group_member_joined", "message_recalled", "group_name_changed", "member_promoted",
                "message_withdrawn", "member_left", "privacy_alert", "system_notice" -> {
                    scope.launch {
                        reloadConversations()
                        if (affectsCurrentChat) chatRefreshKey++
                    }
                }
                "friend_request", "friend_deleted", "avatar_updated", "friend_accepted" -> {
                    scope.launch { reloadConversations() }
                }
                "connected" -> { /* handshake ok */ }
            }
        }

        // 检查系统公告（当天选择不再显示则跳过）
        if (!announcedThisSession) {
            // LocalDate.toString gives the ISO yyyy-MM-dd form, the same form saved when the user
            // hides the announcement for today.
            val today = java.time.LocalDate.now().toString() // yyyy-MM-dd
            val hiddenToday = ChatPrefs.announcementHiddenDate() == today
            if (!hiddenToday) {
                try {
                    val ann = AuroraApi.fetchActiveAnnouncement()
                    // The dialog opens only for a non-empty, enabled announcement with a non-blank
                    // title. Any exception during the fetch is swallowed, so a failed fetch shows
                    // nothing.
                    if (ann.success && ann.data != null && ann.data.length() > 0 && ann.data.optBoolean("enabled", false)) {
                        val title = ann.data.optString("title", "")
                        if (title.isNotBlank()) {
                            announcementJson = ann.data
                            showAnnouncement = true
                        }
                    }
                } catch (_: Exception) {}
            }
            // Set even when the announcement was hidden or the fetch failed, so it is not checked
            // again this session.
            announcedThisSession = true
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(c.surface),
    ) {
        if (!isLoggedIn) {
            LoginView(
                onLoginSuccess = { remember ->
                    if (remember) SessionStore.save() else SessionStore.clear()
                    isLoggedIn = true
                    selectedConversationId = null
                },
            )
        } else {
            Row(modifier = Modifier.fillMaxSize()) {
                MainNavBar(
                    selected = selectedNav,
                    onSelect = {
                        selectedNav = it
                        selectedConversationId = null
                    },
                    onLogout = { showLogoutDialog = true },
                    modifier = Modifier.width(NavBarWidth),
                    showManagement = canManage,
                )
                // Chat and any other nav item fall to the else branch, which shows the
                // conversation list with the chat panel.
                when (selectedNav) {
                    MainNavItem.Management -> {
                        ManagementPanel(
                            isDeveloper = isDeveloper,
                            isPlatformAdmin = isPlatformAdmin,
                            modifier = Modifier.weight(1f),
                        )
                    }
                    MainNavItem.Profile -> {
                        ProfilePanel(modifier = Modifier.weight(1f))
                    }
                    else -> {
                        ConversationListPanel(
                            conversations = conversations,
                            selectedId = selectedConversationId,
                            onSelect = { selectedConversationId = it },
                            onTogglePin = { togglePin(it) },
                            onSetRemark = { id, name -> saveRemark(id, name) },
                            modifier = Modifier.width(ListPanelWidth),
                        )
                        // While loading with no chat open, the spinner takes the chat panel's place;
                        // an open chat stays composed, so a reload keeps its draft and scroll.
                        if (loadingConversations && selectedConversationId == null) {
                            Box(
                                modifier = Modifier.weight(1f),
                                contentAlignment = Alignment.Center,
                            ) {
                                CircularProgressIndicator(modifier = Modifier.width(28.dp))
                            }
                        } else {
                            // Null when no chat is selected or the id is missing from the map, so
                            // ChatRoomPanel gets a null username.
                            val selectedInfo = selectedConversationId?.let { conversationMap[it] }
                            ChatRoomPanel(
                                selectedConversationId = selectedConversationId,
                                selectedUsername = selectedInfo?.username,
                                modifier = Modifier.weight(1f),
                                refreshKey = chatRefreshKey,
                            )
                        }
                    }
                }
            }
        }
        // The error overlay stays until the next reloadConversations call resets error to null.
        error?.let { msg ->
            Box(
                modifier = Modifier
                    .width(260.dp)
                    .background(c.surfaceSec),
                contentAlignment = Alignment.Center,
            ) {
                Text("加载失败：$msg", modifier = Modifier.width(220.dp), color = c.textSec)
            }
        }

        // ── 退出登录确认弹窗 ──
        if (showLogoutDialog) {
            // Confirm logs out and keeps local cache. Dismiss, labelled as clearing data, wipes
            // the cache first and then performs the same reset.
            AlertDialog(
                onDismissRequest = { showLogoutDialog = false },
                confirmButton = {
                    TextButton(onClick = {
                        PushClient.stop()
                        SessionStore.clear()
                        AuroraApi.logout()
                        conversations = emptyList()
                        conversationMap = emptyMap()
                        selectedNav = MainNavItem.Chat
                        selectedConversationId = null
                        isLoggedIn = false
                        showLogoutDialog = false
                    }) { Text("退出登录") }
                },
                dismissButton = {
                    TextButton(onClick = {
                        PushClient.stop()
                        clearingData = true
                        showLogoutDialog = false
                        scope.launch {
                            // The cache wipe runs on the IO dispatcher while the overlay is shown.
                            // The session and state are reset only after it returns.
                            withContext(Dispatchers.IO) { clearLocalCacheOnLogout() }
                            clearingData = false
                            // 清 token → 清内存 → 回到登录
                            SessionStore.clear()
                            AuroraApi.logout()
                            conversations = emptyList()
                            conversationMap = emptyMap()
                            selectedNav = MainNavItem.Chat
                            selectedConversationId = null
                            isLoggedIn = false
                        }
                    }, colors = ButtonDefaults.textButtonColors(contentColor = Color(0xFFF04438))) {
                        Text("清除数据并退出")
                    }
                },
                title = { Text("退出登录") },
                text = { Text("确定要退出当前账号吗？") },
            )
        }

        // ── 清理中蒙层 ──
        if (clearingData) {
            // A translucent full-size box drawn last in this Box, so it covers the main UI while
            // clearingData is true.
            Box(modifier = Modifier.fillMaxSize().background(Color(0x66000000)), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(modifier = Modifier.width(32.dp), color = Color.White)
                    Spacer(modifier = Modifier.height(14.dp))
                    Text("正在清理中…", color = Color.White, fontSize = 14.sp)
                }
            }
        }

        // ── 系统公告弹窗 ──
        announcementJson?.let { ann ->
            if (showAnnouncement) {
                SystemAnnouncementDialog(
                    announcement = ann,
                    onDismiss = { todayNotAgain ->
                        showAnnouncement = false
                        if (todayNotAgain) ChatPrefs.saveAnnouncementHiddenDate(java.time.LocalDate.now().toString())
                    },
                )
            }
        }
    }
}

/** 把时间戳格式化为相对形式：
 *  · 当天 → HH:mm
 *  · 昨天 → 昨天
 *  · 更早 → MM/dd
 */
fun formatTime(ts: Long): String {
    // Zero or negative timestamps give an empty string, so the list shows no time.
    if (ts <= 0) return ""
    // 毫秒级时间戳转换为秒，其余按 epoch 秒处理
    val seconds = if (ts > 100_000_000_000L) ts / 1000 else ts
    val instant = java.time.Instant.ofEpochSecond(seconds)
    val today = java.time.LocalDate.now()
    val targetDate = instant.atZone(java.time.ZoneId.systemDefault()).toLocalDate()
    // Dates are compared in the system time zone. A timestamp from today gives HH:mm, one from the
    // previous calendar day gives 昨天, and any other date, including future ones, gives MM/dd.
    return when {
        targetDate == today -> java.time.format.DateTimeFormatter.ofPattern("HH:mm")
            .format(instant.atZone(java.time.ZoneId.systemDefault()))
        targetDate == today.minusDays(1) -> "昨天"
        else -> java.time.format.DateTimeFormatter.ofPattern("MM/dd")
            .format(instant.atZone(java.time.ZoneId.systemDefault()))
    }
}
