/*
 * Fetches privacy settings toward one friend id; failure throws with the server message, and
 * missing data yields an empty object.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun AuroraApi.getPrivacySettings(friendId: Long): JSONObject {
    val resp = request("GET", "/api/privacy/settings?friend_id=$friendId", null, true)
    if (!checkSuccess(resp)) throw Exception(resp.optString("message", "查询失败"))
    return resp.optJSONObject("data") ?: JSONObject()
}
