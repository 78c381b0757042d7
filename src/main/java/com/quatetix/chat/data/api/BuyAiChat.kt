/*
 * Buys the AI chat item with the given id and returns the response's data object, which may be
 * null.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun buyAiChat(id: Long): JSONObject? {
    val json = AuroraApi.request("POST", "/api/ai_chat/buy/$id", JSONObject(), auth = true)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "购买失败"))
    return json.optJSONObject("data")
}
