package com.quatetix.chat.data.api

import org.json.JSONArray

suspend fun checkIsPlatformAdmin(): Boolean {
    val admins = AuroraApi.result { listPlatformAdmins() }
    // A failed call or absent list counts as not an admin.
    if (!admins.success || admins.data == null) return false
    for (i in 0 until (admins.data as JSONArray).length()) {
        if ((admins.data as JSONArray).getJSONObject(i).optLong("user_id") == AuroraApi.currentUserId) return true
    }
    return false
}
