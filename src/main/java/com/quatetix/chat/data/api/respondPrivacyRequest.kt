/*
 * Sends an authenticated yes or no answer to a privacy request, keyed by the requesting user's id
 * rather than a request id, and throws on failure.
 */
package com.quatetix.chat.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun AuroraApi.respondPrivacyRequest(fromUserId: Long, accepted: Boolean): Unit = withContext(Dispatchers.IO) {
    val body = JSONObject().apply { put("from_user_id", fromUserId); put("accepted", accepted) }
    val resp = request("POST", "/api/privacy/request-respond", body, auth = true)
    if (!checkSuccess(resp)) throw Exception(resp.optString("message", "操作失败"))
}
