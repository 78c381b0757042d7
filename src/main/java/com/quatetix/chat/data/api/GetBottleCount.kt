/*
 * Fetches bottle counts; failure throws with the server message, and a missing data field gives an
 * empty JSONObject, never null.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun AuroraApi.getBottleCount(): JSONObject {
    val json = request("GET", "/api/bottle/count")
    if (!checkSuccess(json)) {
        throw Exception(json.optString("message", "获取失败"))
    }
    return json.optJSONObject("data") ?: JSONObject()
}
