/*
 * Mutes a user through an authenticated admin POST carrying the duration and mute type, throwing
 * with the server's message if the check fails.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/** 禁言用户 */
suspend fun adminMuteUser(userId: Long, duration: Long, muteType: Int) {
    val body = JSONObject().apply {
        put("user_id", userId); put("duration", duration); put("mute_type", muteType)
    }
    val resp = AuroraApi.request("POST", "/api/admin/user/mute", body, auth = true)
    if (!AuroraApi.checkSuccess(resp)) {
        throw Exception(resp.optString("message", "禁言失败"))
    }
}
