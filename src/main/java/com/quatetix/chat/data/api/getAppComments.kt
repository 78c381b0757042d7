/*
 * Loads one page of an app's comments into a CommentListResponse, the same way as the AI chat
 * comment loader.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray

suspend fun getAppComments(appId: Long, page: Int, limit: Int): CommentListResponse {
    val json = AuroraApi.request("GET", "/api/apps/comments/$appId?page=$page&limit=$limit", null, false)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "获取失败"))
    // A missing data object throws, while a missing comments array gives an empty list.
    val data = json.optJSONObject("data") ?: throw Exception("数据为空")
    val arr = data.optJSONArray("comments") ?: JSONArray()
    return CommentListResponse(
        comments = (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // Absent parent_id and reply_count default to 0; other absent fields take
            // optLong/optString defaults.
            CommentInfo(o.optLong("id"), o.optLong("user_id"), o.optString("username"), o.optString("content"), o.optLong("created_at"), o.optLong("parent_id", 0), o.optInt("reply_count", 0))
        },
        total = data.optInt("total")
    )
}
