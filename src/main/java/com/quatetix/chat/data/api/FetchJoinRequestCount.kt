/*
 * Fetches a group's join request count object, throwing the server message on a failed check and
 * throwing when data is missing.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun AuroraApi.getJoinRequestCount(groupId: Long): JSONObject {
    val resp = request("GET", "/api/groups/join-request-count/$groupId", auth = true)
    if (!checkSuccess(resp)) throw Exception(resp.optString("message", "获取失败"))
    return resp.optJSONObject("data") ?: throw Exception("数据为空")
}
