/*
 * Posts the bottle text as JSON, throws with the server message on an unsuccessful reply, and
 * otherwise returns the data object or an empty one.
 */
package com.quatetix.chat.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun AuroraApi.throwBottle(content: String): JSONObject = withContext(Dispatchers.IO) {
    val json = JSONObject()
    json.put("content", content)
    val resp = request("POST", "/api/bottle/throw", json, true)
    if (!checkSuccess(resp)) throw Exception(resp.optString("message", "扔瓶子失败"))
    resp.optJSONObject("data") ?: JSONObject()
}
