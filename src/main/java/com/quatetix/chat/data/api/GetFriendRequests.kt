/*
 * Loads the current user's friend requests, throwing when the request is not successful, and
 * treats a missing data array as empty.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray

suspend fun AuroraApi.getFriendRequests(): List<FriendRequestInfo> {
    val json = request("GET", "/api/friend-requests/$currentUserId", auth = true)
    if (!checkSuccess(json)) throw Exception("获取失败")
    val array = json.optJSONArray("data") ?: JSONArray()
    return parseFriendRequestList(array)
}
