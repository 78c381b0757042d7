/*
 * Mutes one group member for the given duration through an authenticated POST that carries the
 * group, user and duration.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun groupMuteUser(groupId: Long, userId: Long, duration: Long) {
    val body = JSONObject();                 body.put("group_id", groupId)
    body.put("user_id", userId)
    body.put("duration", duration)
    val json = AuroraApi.request("POST", "/api/group/mute", body, auth = true)
    // A failed response throws with the server's message, or with a fixed fallback text when the
    // message is absent.
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "禁言失败"))
}
