/*
 * Searches users by keyword through an authenticated GET, URL-encoding it into q, and hands the
 * data array to AuroraApi.parseUserList.
 */
package com.quatetix.chat.data.api

import java.net.URLEncoder
import org.json.JSONArray

internal suspend fun searchUsers(keyword: String): List<UserInfo> {
    val encoded = URLEncoder.encode(keyword, "UTF-8")
    val resp = AuroraApi.request("GET", "/api/search-users?q=$encoded", auth = true)
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "搜索失败"))
    return AuroraApi.parseUserList(resp.optJSONArray("data") ?: JSONArray())
}
