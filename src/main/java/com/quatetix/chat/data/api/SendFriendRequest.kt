/*
 * Sends a friend request to the address in to_email with a greeting through an authenticated POST,
 * throwing the server's message on failure.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

internal suspend fun sendFriendRequest(toEmail: String, greeting: String) {
    val body = JSONObject().apply {
        put("to_email", toEmail)
        put("greeting", greeting)
    }
    val resp = AuroraApi.request("POST", "/api/friend-request/send", body, auth = true)
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "发送失败"))
}
