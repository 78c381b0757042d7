/*
 * Scans the platform admin list for the current user's id; a failed lookup or missing data means
 * false.
 */
package com.quatetix.chat.data.api

suspend fun checkIsPlatformAdmin(): Boolean {
    val admins = AuroraApi.result { listPlatformAdmins() }
    if (!admins.success || admins.data == null) return false
    for (i in 0 until admins.data.length()) {
        if (admins.data.getJSONObject(i).optLong("user_id") == AuroraApi.currentUserId) return true
    }
    return false
}
