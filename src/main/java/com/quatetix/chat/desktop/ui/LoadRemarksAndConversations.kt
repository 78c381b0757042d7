package com.quatetix.chat.desktop.ui

import androidx.compose.runtime.MutableState
import com.quatetix.chat.data.api.AuroraApi
import com.quatetix.chat.data.api.ConversationInfo

internal suspend fun loadRemarksAndConversations(
    remarks: MutableState<Map<Long, String>>,
    conversations: MutableState<List<ConversationItem>>,
    conversationMap: MutableState<Map<Long, ConversationInfo>>,
    pinnedIds: MutableState<Set<Long>>
) {
    val server = AuroraApi.fetchServerRemarks()
    // A null fetch leaves remarks, saved prefs and the conversation list unchanged.
    if (server != null) {
        // Local remarks override the server's for the same id
        val merged = server + remarks.value
        remarks.value = merged
        ChatPrefs.saveRemarksMap(merged)
        // Runs after remarks.value is set, so each item is rebuilt against the merged remarks.
        conversations.value = conversations.value.map {
            applyRemarkAndPin(remarks, conversationMap, pinnedIds, it)
        }
    }
}
