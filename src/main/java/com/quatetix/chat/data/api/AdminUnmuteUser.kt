/*
 * Lifts a user's mute through the admin endpoint; a failed response throws with the server's
 * message or a fallback.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/** 解除用户禁言（管理员） */
suspend fun adminUnmuteUser(userId: Long) {
    val body = JSONObject().apply { put("user_id", userId) }
    val json = AuroraApi.request("POST", "/api/admin/user/unmute", body, true)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "解除禁言失败"))
}
