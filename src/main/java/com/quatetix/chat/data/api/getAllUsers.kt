/*
 * Fetches every user and parses the data array into a UserInfo list.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray

suspend fun getAllUsers(): List<UserInfo> {
    val json = AuroraApi.request("GET", "/api/users", null, true)
    if (!AuroraApi.checkSuccess(json)) throw Exception("获取失败")
    // A missing array parses as empty.
    val array = json.optJSONArray("data") ?: JSONArray()
    return AuroraApi.parseUserList(array)
}
