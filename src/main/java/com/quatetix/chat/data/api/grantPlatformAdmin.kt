/*
 * Asks the server to grant platform admin to a user. The function returns nothing and reports
 * failure only by throwing.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/**
 * 授予用户平台管理员
 * API: POST /api/admin/platform-admin/grant
 */
suspend fun grantPlatformAdmin(userId: Long) {
    val json = JSONObject()
    json.put("user_id", userId)
    val resp = AuroraApi.request("POST", "/api/admin/platform-admin/grant", json, auth = true)
    // The thrown text is the server's message when present.
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "授权失败"))
}
