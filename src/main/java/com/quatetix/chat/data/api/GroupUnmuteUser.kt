/*
 * Lifts a member's mute in a group through an authenticated POST and throws when the server
 * reports failure.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun groupUnmuteUser(groupId: Long, userId: Long) {
    val body = JSONObject();                 body.put("group_id", groupId)
    body.put("user_id", userId)
    val json = AuroraApi.request("POST", "/api/group/unmute", body, auth = true)
    // The thrown exception carries the server's message if present, otherwise a fixed fallback
    // text.
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "解除禁言失败"))
}
