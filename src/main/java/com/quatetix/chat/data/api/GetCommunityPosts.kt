/*
 * Fetches one page of community posts with an authenticated GET, optionally filtered by type and
 * keyword, and maps the JSON into a PostListResponse carrying total, page and limit.
 */
package com.quatetix.chat.data.api

import java.net.URLEncoder
import org.json.JSONArray

suspend fun AuroraApi.getCommunityPosts(
    type: String,
    keyword: String,
    page: Int,
    limit: Int
): PostListResponse {
    // An empty type or keyword adds no parameter; only the keyword is URL-encoded, so type goes
    // into the query as given.
    val typeParam = if (type.isNotEmpty()) "&type=$type" else ""
    val searchParam = if (keyword.isNotEmpty()) "&q=${URLEncoder.encode(keyword, "UTF-8")}" else ""
    val path = "/api/community/posts?page=$page&limit=$limit$typeParam$searchParam"
    val json = request("GET", path, auth = true)
    if (!checkSuccess(json)) throw Exception(json.optString("message", "获取失败"))
    val data = json.optJSONObject("data") ?: throw Exception("数据为空")
    // A missing posts array yields an empty list; absent fields take opt defaults, with post_type
    // defaulting to "post".
    val arr = data.optJSONArray("posts") ?: JSONArray()
    val posts = (0 until arr.length()).map { i ->
        val o = arr.getJSONObject(i)
        PostListItem(
            o.optLong("id"), o.optLong("user_id"), o.optString("username"),
            o.optString("title"), o.optString("content"), o.optLong("created_at"),
            o.optString("post_type", "post"), o.optString("res_types"),
            resCount = o.optInt("res_count"), firstResourceUrl = o.optString("first_resource_url")
        )
    }
    return PostListResponse(posts, data.optInt("total"), data.optInt("page"), data.optInt("limit"))
}
