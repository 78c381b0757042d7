/*
 * Fetches a group's member list as a raw JSON array through an authenticated GET.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray

// ========== 群聊 API ==========

suspend fun AuroraApi.getGroupMembers(groupId: Long): JSONArray {
    val resp = request("GET", "/api/groups/members/$groupId", auth = true)
    if (!checkSuccess(resp)) throw Exception(resp.optString("message", "获取失败"))
    // If the data array is missing, an empty array is returned instead of an error.
    return resp.optJSONArray("data") ?: JSONArray()
}
