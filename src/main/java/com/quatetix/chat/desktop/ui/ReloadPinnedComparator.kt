/*
 * Comparator that ranks ConversationItem values by pinned in descending order.
 */
package com.quatetix.chat.desktop.ui

// Pinned conversations sort first
internal class ReloadPinnedComparator : Comparator<ConversationItem> {
    /**
     * Passing b before a inverts compareValues, and ties compare as zero.
     */
    override fun compare(a: ConversationItem, b: ConversationItem): Int =
        compareValues(b.pinned, a.pinned)
}
