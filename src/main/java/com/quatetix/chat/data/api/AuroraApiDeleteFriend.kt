/*
 * Posts the friend id to the friend-delete endpoint and throws with the response's message if the
 * success check fails.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun deleteFriend(friendId: Long) {
    val body = JSONObject()
    body.put("friend_id", friendId)
    val json = AuroraApi.request("POST", "/api/friend/delete", body, auth = true)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "删除失败"))
}
