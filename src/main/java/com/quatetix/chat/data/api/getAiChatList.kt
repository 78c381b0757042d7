/*
 * Builds a filtered, paginated AI chat listing query and returns the data object, throwing on an
 * unsuccessful response.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun getAiChatList(
    page: Int,
    limit: Int,
    keyword: String,
    isFree: String,
    minTokens: Long,
    maxTokens: Long,
    sort: String
): JSONObject? {
    val sb = StringBuilder("/api/ai_chat/list?page=$page&limit=$limit")
    // Only the keyword is URL-encoded; isFree and sort are appended unencoded, so they must
    // already be query-safe.
    if (keyword.isNotEmpty()) sb.append("&keyword=").append(java.net.URLEncoder.encode(keyword, "UTF-8"))
    if (isFree.isNotEmpty()) sb.append("&is_free=").append(isFree)
    // Token bounds are always sent, even when zero, unlike the optional text filters.
    sb.append("&min_tokens=").append(minTokens)
    sb.append("&max_tokens=").append(maxTokens)
    if (sort.isNotEmpty()) sb.append("&sort=").append(sort)
    val json = AuroraApi.request("GET", sb.toString())
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "获取失败"))
    return json.optJSONObject("data")
}
