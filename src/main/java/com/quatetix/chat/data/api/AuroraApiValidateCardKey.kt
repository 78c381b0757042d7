/*
 * Posts a key and user ID to the card-key validation endpoint and returns the data object, or an
 * empty one if absent; a failed check throws with the server's message.
 */
package com.quatetix.chat.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun validateCardKey(key: String, userId: Long): JSONObject = withContext(Dispatchers.IO) {
    val body = JSONObject().apply {
        put("key", key)
        put("user_id", userId)
    }
    val json = AuroraApi.request("POST", "/api/validate-card-key", body, false)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "验证失败"))
    json.optJSONObject("data") ?: JSONObject()
}
