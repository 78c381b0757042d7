package com.quatetix.chat.desktop.ui

import androidx.compose.runtime.MutableState
import com.quatetix.chat.data.api.ConversationInfo
import kotlinx.coroutines.CoroutineScope

internal suspend fun reloadConversationsAffectingChat(
    affectsCurrentChat: Boolean,
    scope: CoroutineScope,
    loadingConversations: MutableState<Boolean>,
    error: MutableState<String?>,
    remarks: MutableState<Map<Long, String>>,
    pinnedIds: MutableState<Set<Long>>,
    conversationMap: MutableState<Map<Long, ConversationInfo>>,
    conversations: MutableState<List<ConversationItem>>,
    chatRefreshKey: MutableState<Int>
) {
    reloadConversations(scope, loadingConversations, error, remarks, pinnedIds, conversationMap, conversations)
    // Bumped only after reloadConversations returns; anything keyed on chatRefreshKey then re-runs
    // against the reloaded conversations.
    if (affectsCurrentChat) chatRefreshKey.value++
}
