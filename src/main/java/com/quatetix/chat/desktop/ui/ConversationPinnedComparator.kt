/*
 * Orders ConversationItem values by their pinned field, from highest to lowest.
 */
package com.quatetix.chat.desktop.ui

// Pinned conversations sort first
internal class ConversationPinnedComparator : Comparator<ConversationItem> {
    /**
     * Swapping b and a reverses natural order; equal pinned values return zero.
     */
    override fun compare(a: ConversationItem, b: ConversationItem): Int =
        compareValues(b.pinned, a.pinned)
}
