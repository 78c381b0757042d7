/*
 * Sends a poke to one user with auth and throws with the server's message, or a fallback, when the
 * reply is not a success.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun sendPoke(toUserId: Long) {
    val body = JSONObject().apply { put("to_user_id", toUserId) }
    val resp = AuroraApi.request("POST", "/api/messages/poke", body, auth = true)
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "发送失败"))
}
