/*
 * Fetches one friend's privacy settings by id and returns the data object, or an empty object if
 * absent.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun AuroraApi.getFriendPrivacySettings(friendId: Long): JSONObject {
    val path = "/api/privacy/settings/friend?friend_id=$friendId"
    val json = request("GET", path, auth = true)
    if (!checkSuccess(json)) throw Exception("查询失败")
    return json.optJSONObject("data") ?: JSONObject()
}
