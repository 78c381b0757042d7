/*
 * Fetches one user's ban status by user id through an admin GET request.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/** 检查用户封禁状态 */
internal suspend fun adminCheckBanStatus(userId: Long): JSONObject {
    val json = AuroraApi.request("GET", "/api/admin/user/ban-status?user_id=$userId", null, true)
    // There is no success check here, so a missing data object returns an empty JSONObject.
    return json.optJSONObject("data") ?: JSONObject()
}
