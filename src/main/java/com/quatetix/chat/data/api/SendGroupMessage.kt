/*
 * Sends a message from the current user through the authenticated send endpoint and returns the
 * message id the server assigns.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun sendGroupMessage(toUserId: Long, content: String, replyTo: Long, mediaType: String, mediaUrl: String, flashDuration: Int): Long {
    val body = JSONObject().apply { put("from_user_id", AuroraApi.currentUserId); put("to_user_id", toUserId); put("content", content)
        if (replyTo > 0) put("reply_to", replyTo)
        // mediaUrl is sent only alongside a non-empty mediaType; otherwise both fields are left
        // out.
        if (mediaType.isNotEmpty()) { put("media_type", mediaType); put("media_url", mediaUrl) }
        if (flashDuration > 0) put("flash_duration", flashDuration)
    }
    val resp = AuroraApi.request("POST", "/api/messages/send", body, auth = true)
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "发送失败"))
    // Yields 0 if the reply has no data object or that object has no message_id.
    return resp.optJSONObject("data")?.optLong("message_id") ?: 0
}
