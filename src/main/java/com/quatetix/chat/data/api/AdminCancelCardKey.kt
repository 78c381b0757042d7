/*
 * Cancels one card key by id through an admin POST request.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/** 取消卡密 */
internal suspend fun adminCancelCardKey(id: Long) {
    val body = JSONObject().apply { put("id", id) }
    val json = AuroraApi.request("POST", "/api/admin/card-keys/cancel", body, true)
    // A failed success check throws with the server message, falling back to 取消失败.
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "取消失败"))
}
