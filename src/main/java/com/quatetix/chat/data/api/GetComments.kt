/*
 * Loads one page of a post's comments, throwing on a failed check or absent data, and maps each
 * JSON entry into a CommentInfo returned with the server's total.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray

// 获取评论列表
suspend fun AuroraApi.getComments(postId: Long, page: Int = 1, limit: Int = 20): CommentListResponse {
    val json = request("GET", "/api/community/comments/$postId?page=$page&limit=$limit", null, true)
    if (!checkSuccess(json)) {
        throw Exception(json.optString("message", "获取失败"))
    }
    val data = json.optJSONObject("data") ?: throw Exception("数据为空")

    // A missing comments array becomes an empty list; parent_id and reply_count default to 0 when
    // absent.
    val comments = (data.optJSONArray("comments") ?: JSONArray()).let { arr ->
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            CommentInfo(
                id = o.optLong("id"),
                userId = o.optLong("user_id"),
                username = o.optString("username"),
                content = o.optString("content"),
                parentId = o.optLong("parent_id", 0),
                createdAt = o.optLong("created_at"),
                replyCount = o.optInt("reply_count", 0)
            )
        }
    }

    return CommentListResponse(
        comments = comments,
        total = data.optInt("total")
    )
}
