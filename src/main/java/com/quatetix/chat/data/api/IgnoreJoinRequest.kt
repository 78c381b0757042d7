/*
 * Marks a group join request as ignored through an authenticated POST, keyed only by the request
 * id.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun ignoreJoinRequest(requestId: Long) {
    val body = JSONObject(); body.put("request_id", requestId)
    val json = AuroraApi.request("POST", "/api/groups/ignore-join", body, auth = true)
    // Failure throws, preferring the server's message over the generic fallback.
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "操作失败"))
}
