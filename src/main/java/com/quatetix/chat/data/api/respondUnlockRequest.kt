/*
 * Works like the privacy-request reply but posts to the unlock-respond endpoint, sending the
 * requesting user's id and an accepted flag; failure throws the server message.
 */
package com.quatetix.chat.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun AuroraApi.respondUnlockRequest(fromUserId: Long, accepted: Boolean): Unit = withContext(Dispatchers.IO) {
    val body = JSONObject().apply { put("from_user_id", fromUserId); put("accepted", accepted) }
    val resp = request("POST", "/api/privacy/unlock-respond", body, auth = true)
    if (!checkSuccess(resp)) throw Exception(resp.optString("message", "操作失败"))
}
