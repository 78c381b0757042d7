/*
 * Lists apps, optionally by category, returning the data object's apps array.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray

suspend fun getAppList(category: String): JSONArray? {
    // An empty category omits the query string.
    val path = "/api/apps/list" + if (category.isNotEmpty()) "?category=${java.net.URLEncoder.encode(category, "UTF-8")}" else ""
    val json = AuroraApi.request("GET", path)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "获取失败"))
    // Null when data or apps is absent.
    return json.optJSONObject("data")?.optJSONArray("apps")
}
