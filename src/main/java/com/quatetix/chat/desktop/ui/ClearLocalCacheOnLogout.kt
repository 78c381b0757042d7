/*
 * Logout helper that delegates to LocalCache.clearAll and must be called from a coroutine.
 */
package com.quatetix.chat.desktop.ui

internal suspend fun clearLocalCacheOnLogout() {
    LocalCache.clearAll()
}
