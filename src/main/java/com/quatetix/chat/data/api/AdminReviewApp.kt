/*
 * Sends an admin review action for an app and returns the response's data object.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/** 审核应用 */
suspend fun adminReviewApp(appId: Long, action: String): JSONObject {
    val body = JSONObject().apply { put("app_id", appId); put("action", action) }
    val json = AuroraApi.request("POST", "/api/admin/apps/review", body, true)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "操作失败"))
    // A missing data field yields an empty object, not null.
    return json.optJSONObject("data") ?: JSONObject()
}
