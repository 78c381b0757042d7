/*
 * Fetches online users and parses them with parseUserList; a failed check throws, and an absent
 * data array yields an empty list.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray

suspend fun AuroraApi.getOnlineUsers(): List<UserInfo> {
    val resp = request("GET", "/api/users/online", null, true)
    return if (checkSuccess(resp)) {
        val data = resp.optJSONArray("data") ?: JSONArray()
        parseUserList(data)
    } else throw Exception("获取失败")
}
