/*
 * Fetches a user's privacy request status, throwing when unsuccessful and returning its data or an
 * empty object.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun AuroraApi.checkPrivacyLock(userId: Long): JSONObject {
    val json = request("GET", "/api/privacy/request-status?user_id=$userId")
    if (!checkSuccess(json)) throw Exception("查询失败")
    return json.optJSONObject("data") ?: JSONObject()
}
