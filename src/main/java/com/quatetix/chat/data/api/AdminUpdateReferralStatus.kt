/*
 * Sets the status string of one referral record by its ID and returns the response's data object.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/** 更新推荐记录状态（管理员） */
suspend fun adminUpdateReferralStatus(id: Long, status: String): JSONObject {
    val body = JSONObject().apply { put("id", id); put("status", status) }
    val json = AuroraApi.request("POST", "/api/admin/activity/referral/update", body, true)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "操作失败"))
    // An absent data field yields an empty object.
    return json.optJSONObject("data") ?: JSONObject()
}
