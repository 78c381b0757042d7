/*
 * Fetches one post; failure or missing data throws, otherwise the data object is converted by
 * parseCommunityPost.
 */
package com.quatetix.chat.data.api

// 获取帖子详情
suspend fun AuroraApi.getCommunityPostDetail(postId: Long): CommunityPost {
    val json = request("GET", "/api/community/post/$postId", null, true)
    if (!checkSuccess(json)) {
        throw Exception(json.optString("message", "获取失败"))
    }
    val d = json.optJSONObject("data") ?: throw Exception("数据为空")
    return parseCommunityPost(d)
}
