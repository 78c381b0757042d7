/*
 * Sends an admin update for one user, putting only the non-null optional fields into the body, and
 * throws with the server's message or a fixed fallback on failure.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun adminUpdateUser(userId: Long, newId: Long? = null, username: String? = null, qqNumber: String? = null, createdAt: Long? = null) {
    val body = JSONObject().apply {
        put("user_id", userId)
        newId?.let { put("new_id", it) }
        username?.let { put("username", it) }
        qqNumber?.let { put("qq_number", it) }
        createdAt?.let { put("created_at", it) }
    }
    val json = AuroraApi.request("POST", "/api/admin/user/update", body, auth = true)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "更新失败"))
}
