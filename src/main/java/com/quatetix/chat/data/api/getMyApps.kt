/*
 * Loads the user's apps through an authenticated GET and returns the data.apps array.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray

/** 获取我的应用 */
suspend fun AuroraApi.getMyApps(): JSONArray? {
    val json = request("GET", "/api/apps/my", auth = true)
    // A rejected reply becomes an exception carrying the server message.
    if (!checkSuccess(json)) throw Exception(json.optString("message", "获取失败"))
    return json.optJSONObject("data")?.optJSONArray("apps")
}
