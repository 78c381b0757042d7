/*
 * Grants a list of badges to a user through an authenticated admin POST and returns the server's
 * message, or a default one.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray
import org.json.JSONObject

/** 发放徽章 */
suspend fun adminGrantBadge(userId: Long, badgeIds: List<Int>, duration: String, customDays: Int): String {
    val body = JSONObject().apply {
        put("user_id", userId)
        put("badge_ids", JSONArray(badgeIds))
        put("duration", duration)
        // custom_days is sent only for the custom duration; for any other duration customDays is
        // ignored.
        if (duration == "custom") put("custom_days", customDays)
    }
    val resp = AuroraApi.request("POST", "/api/admin/badge/grant", body, auth = true)
    if (!AuroraApi.checkSuccess(resp)) {
        throw Exception(resp.optString("message", "发放失败"))
    }
    return resp.optString("message", "发放成功")
}
