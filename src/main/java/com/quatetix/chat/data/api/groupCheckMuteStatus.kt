/*
 * Queries one user's mute status in one group, sending both ids as query parameters.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/**
 * 查询指定用户在指定群的禁言状态
 * API: GET /api/group/mute-status
 */
suspend fun groupCheckMuteStatus(groupId: Long, userId: Long): JSONObject {
    val resp = AuroraApi.request("GET", "/api/group/mute-status?group_id=$groupId&user_id=$userId", auth = true)
    // Returns the data object without a success check, or an empty object.
    return resp.optJSONObject("data") ?: JSONObject()
}
