/*
 * Lists the source code the user has shared, taken from data.shares.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray

/** 获取我分享的源码 */
suspend fun AuroraApi.getMySourceCodes(): JSONArray? {
    val json = request("GET", "/api/source_code/my", auth = true)
    // Failure throws with the server message or a fallback text.
    if (!checkSuccess(json)) throw Exception(json.optString("message", "获取失败"))
    return json.optJSONObject("data")?.optJSONArray("shares")
}
