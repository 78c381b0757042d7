/*
 * Posts a friend's id to the privacy unlock-request endpoint and throws with the server's message
 * when the request fails.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun sendUnlockRequest(friendId: Long) {
    val body = JSONObject().apply { put("friend_id", friendId) }
    val resp = AuroraApi.request("POST", "/api/privacy/unlock-request", body, true)
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "发送失败"))
}
