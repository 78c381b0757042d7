/*
 * Asks the server to revoke one user's platform admin role; a non-success reply throws with the
 * server message or fallback text.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

internal suspend fun revokePlatformAdmin(userId: Long) {
    val json = AuroraApi.request("POST", "/api/admin/platform-admin/revoke", JSONObject().apply { put("user_id", userId) }, auth = true)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "撤销失败"))
}
