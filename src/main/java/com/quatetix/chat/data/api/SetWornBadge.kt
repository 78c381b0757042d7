/*
 * Sets the worn badge and returns the server's worn_badge value, throwing on failure.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun setWornBadge(badge: Int): Int {
    val body = JSONObject().apply { put("badge", badge) }
    val resp = AuroraApi.request("POST", "/api/user/badge", body, true)
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "设置失败"))
    // Yields 0 when either data or worn_badge is missing.
    return resp.optJSONObject("data")?.optInt("worn_badge", 0) ?: 0
}
