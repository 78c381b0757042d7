/*
 * Kicks one user by id via an authenticated admin POST, throwing an exception carrying the
 * server's message on failure.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/** 踢出指定用户 */
suspend fun adminKickUser(targetUserId: Long) {
    val body = JSONObject().apply { put("user_id", targetUserId) }
    val resp = AuroraApi.request("POST", "/api/admin/user/kick", body, auth = true)
    if (!AuroraApi.checkSuccess(resp)) {
        throw Exception(resp.optString("message", "踢出失败"))
    }
}
