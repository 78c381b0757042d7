/*
 * Sends an approve or reject decision for one group join request.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

internal suspend fun reviewJoinRequest(requestId: Long, approve: Boolean) {
    val json = AuroraApi.request("POST", "/api/groups/review-join", JSONObject().apply { put("request_id", requestId); put("approve", approve) }, auth = true)
    // Failure surfaces as an exception carrying the server's message, or fixed fallback text when
    // none is given.
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "操作失败"))
}
