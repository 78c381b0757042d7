/*
 * Sends an authenticated reply to a friend request with the request id and the caller's action
 * string as given, and throws the server message on failure.
 */
package com.quatetix.chat.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun AuroraApi.respondFriendRequest(requestId: Long, action: String): Unit = withContext(Dispatchers.IO) {
    val body = JSONObject().apply { put("request_id", requestId); put("action", action) }
    val resp = request("POST", "/api/friend-request/respond", body, auth = true)
    if (!checkSuccess(resp)) throw Exception(resp.optString("message", "操作失败"))
}
