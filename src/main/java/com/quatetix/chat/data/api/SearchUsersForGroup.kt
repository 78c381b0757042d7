/*
 * Posts the keyword as JSON to an authenticated user search and returns the raw data array
 * unparsed, or an empty array when data is absent.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray
import org.json.JSONObject

internal suspend fun searchUsersForGroup(keyword: String): JSONArray {
    val body = JSONObject().apply { put("keyword", keyword) }
    val resp = AuroraApi.request("POST", "/api/users/search", body, auth = true)
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "搜索失败"))
    return resp.optJSONArray("data") ?: JSONArray()
}
