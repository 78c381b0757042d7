/*
 * Sends one user's full permission list to the server as a JSON array, throwing on a non-success
 * reply.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray
import org.json.JSONObject

internal suspend fun saveUserPermissions(userId: Long, perms: List<String>) {
    val json = AuroraApi.request("POST", "/api/admin/permissions/save", JSONObject().apply {
                put("user_id", userId)
                // An empty list is still sent, as an empty array.
                put("perms", JSONArray(perms))
            }, auth = true)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "保存失败"))
}
