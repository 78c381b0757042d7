package com.quatetix.chat.desktop.ui

import com.quatetix.chat.data.api.MessageInfo

private fun schedulePersist(accountId: Long, conversationId: Long?, snapshot: List<MessageInfo>) {
    // Saves the snapshot directly, with no scheduling; a null conversationId is passed through
    // unchanged.
    LocalCache.saveMessages(accountId, conversationId, snapshot)
}
