/*
 * Clears community activities and returns how many were deleted, throwing the server message on
 * failure.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun AuroraApi.clearCommunityActivities(): Int {
    val json = request("POST", "/api/community/activities/clear", JSONObject())
    if (!checkSuccess(json)) throw Exception(json.optString("message", "清空失败"))
    // Missing data or a missing count both yield 0.
    return json.optJSONObject("data")?.optInt("deleted_count") ?: 0
}
