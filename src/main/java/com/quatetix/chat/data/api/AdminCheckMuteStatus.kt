/*
 * Fetches one user's mute status by user id through an admin GET request.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/** 检查用户禁言状态 */
internal suspend fun adminCheckMuteStatus(userId: Long): JSONObject {
    val json = AuroraApi.request("GET", "/api/admin/user/mute-status?user_id=$userId", null, true)
    // There is no success check here, so a missing data object returns an empty JSONObject.
    return json.optJSONObject("data") ?: JSONObject()
}
