/*
 * Fetches a group's join requests as a raw JSON array, and returns an empty array when data is
 * missing.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray

suspend fun AuroraApi.getJoinRequests(groupId: Long): JSONArray {
    val resp = request("GET", "/api/groups/join-requests/$groupId", auth = true)
    if (!checkSuccess(resp)) throw Exception(resp.optString("message", "获取失败"))
    return resp.optJSONArray("data") ?: JSONArray()
}
