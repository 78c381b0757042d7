/*
 * Requests badge data with auth and returns the response's data object.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/**
 * 获取用户的角标信息
 * API: GET /api/user/badges
 */
suspend fun getUserBadges(): JSONObject {
    val resp = AuroraApi.request("GET", "/api/user/badges", null, auth = true)
    // On failure, the server's message is thrown. A fixed text is used when the message is absent.
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "获取失败"))
    return resp.optJSONObject("data") ?: JSONObject()
}
