/*
 * Adds a user to a group through an authenticated POST, and throws with the server's message or a
 * fallback on failure.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun addGroupMember(groupId: Long, userId: Long) {
    val body = JSONObject().apply { put("group_id", groupId); put("user_id", userId) }
    val json = AuroraApi.request("POST", "/api/groups/add-member", body, auth = true)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "操作失败"))
}
