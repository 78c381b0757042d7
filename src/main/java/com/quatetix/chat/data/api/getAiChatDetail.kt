/*
 * Fetches one AI chat's details, throwing on an unsuccessful response and otherwise returning its
 * data object or null.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun getAiChatDetail(id: Long): JSONObject? {
    val json = AuroraApi.request("GET", "/api/ai_chat/detail/$id")
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "获取失败"))
    return json.optJSONObject("data")
}
