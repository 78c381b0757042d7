/*
 * Checks friendship by fetching the current user's whole friend list and searching it for the
 * given id.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray

suspend fun isFriend(userId: Long): Boolean {
    val json = AuroraApi.request("GET", "/api/friends/${AuroraApi.currentUserId}", auth = true)
    if (!AuroraApi.checkSuccess(json)) throw Exception("获取失败")
    // A missing data array counts as empty, so the result is false rather than an error.
    val arr = json.optJSONArray("data") ?: JSONArray()
    // Any single match by id is enough, so duplicate entries do not change the result.
    return AuroraApi.parseUserList(arr).any { it.id == userId }
}
