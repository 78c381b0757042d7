/*
 * Searches groups by keyword and returns the response's data array.
 */
package com.quatetix.chat.data.api

import java.net.URLEncoder
import org.json.JSONArray

internal suspend fun searchGroups(keyword: String): JSONArray {
    // Encoding keeps spaces, ampersands and non-ASCII keywords from breaking the query string; a
    // space becomes '+'.
    val encoded = URLEncoder.encode(keyword, "UTF-8")
    val json = AuroraApi.request("GET", "/api/search-groups?q=$encoded", auth = true)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "搜索失败"))
    // A missing or non-array data field yields an empty array instead of null.
    return json.optJSONArray("data") ?: JSONArray()
}
