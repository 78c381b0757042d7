/*
 * Posts the group id, user id and role to the set-admin endpoint, throwing with the server's
 * message, or a fallback text, on failure.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun setGroupAdmin(groupId: Long, userId: Long, role: String) {
    val body = JSONObject().apply { put("group_id", groupId); put("user_id", userId); put("role", role) }
    val resp = AuroraApi.request("POST", "/api/groups/set-admin", body, true)
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "操作失败"))
}
