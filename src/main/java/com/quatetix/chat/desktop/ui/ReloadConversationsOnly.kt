package com.quatetix.chat.desktop.ui

import androidx.compose.runtime.MutableState
import com.quatetix.chat.data.api.ConversationInfo
import kotlinx.coroutines.CoroutineScope

internal suspend fun reloadConversationsOnly(
    scope: CoroutineScope,
    loadingConversations: MutableState<Boolean>,
    error: MutableState<String?>,
    remarks: MutableState<Map<Long, String>>,
    pinnedIds: MutableState<Set<Long>>,
    conversationMap: MutableState<Map<Long, ConversationInfo>>,
    conversations: MutableState<List<ConversationItem>>
) {
    // Same reload as the chat-affecting variants, but chatRefreshKey is never touched, so an open
    // chat is not refreshed.
    reloadConversations(scope, loadingConversations, error, remarks, pinnedIds, conversationMap, conversations)
}
