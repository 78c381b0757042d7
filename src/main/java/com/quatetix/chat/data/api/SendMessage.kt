/*
 * Posts a message as the current user, throws on a non-success reply and returns the id the server
 * assigns.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun sendMessage(toUserId: Long, content: String, replyTo: Long, mediaType: String, mediaUrl: String, flashDuration: Int): Long {
    val body = JSONObject().apply { put("from_user_id", AuroraApi.currentUserId); put("to_user_id", toUserId); put("content", content)
        // replyTo and flashDuration are left out unless above 0, so 0 means none.
        if (replyTo > 0) put("reply_to", replyTo)
        if (mediaType.isNotEmpty()) { put("media_type", mediaType); put("media_url", mediaUrl) }
        if (flashDuration > 0) put("flash_duration", flashDuration)
    }
    val resp = AuroraApi.request("POST", "/api/messages/send", body, auth = true)
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "发送失败"))
    // A reply without a data object gives 0.
    return resp.optJSONObject("data")?.optLong("message_id") ?: 0
}
