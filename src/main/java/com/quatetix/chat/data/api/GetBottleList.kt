/*
 * Fetches bottles as a raw JSONArray; failure throws, while a missing data or bottles field
 * returns null.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray

suspend fun AuroraApi.getBottleList(): JSONArray? {
    val json = request("GET", "/api/bottle/list", null, true)
    if (!checkSuccess(json)) {
        throw Exception(json.optString("message", "获取失败"))
    }
    val data = json.optJSONObject("data")
    return data?.optJSONArray("bottles")
}
