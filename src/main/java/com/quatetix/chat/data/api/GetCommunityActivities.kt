/*
 * Loads one page of community activities: the response is checked, data must be present, and each
 * entry in activities is mapped into a CommunityActivity and returned with the server's total.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray

suspend fun AuroraApi.getCommunityActivities(page: Int = 1, limit: Int = 20): ActivityListResponse {
    val json = request("GET", "/api/community/activities?page=$page&limit=$limit", null, true)
    if (!checkSuccess(json)) {
        throw Exception(json.optString("message", "获取失败"))
    }
    val data = json.optJSONObject("data") ?: throw Exception("数据为空")

    // An absent activities array yields an empty list rather than an error, while an absent data
    // object throws.
    val arr = data.optJSONArray("activities") ?: JSONArray()
    val activities = (0 until arr.length()).map { i ->
        val o = arr.getJSONObject(i)
        // Missing target_title or comment_content become empty strings.
        CommunityActivity(
            id = o.optLong("id"),
            userId = o.optLong("user_id"),
            username = o.optString("username"),
            actionType = o.optString("action_type"),
            targetType = o.optString("target_type"),
            targetId = o.optLong("target_id"),
            targetTitle = o.optString("target_title", ""),
            commentContent = o.optString("comment_content", ""),
            createdAt = o.optLong("created_at")
        )
    }

    return ActivityListResponse(
        activities = activities,
        total = data.optInt("total")
    )
}
