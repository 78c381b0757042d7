/*
 * Asks the server to revoke one badge from a user and returns nothing on success.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/** 撤销徽章（管理员） */
suspend fun adminRevokeBadge(userId: Long, badgeId: Int) {
    val body = JSONObject().apply { put("user_id", userId); put("badge_id", badgeId) }
    val json = AuroraApi.request("POST", "/api/admin/badge/revoke", body, true)
    // A failed response throws with the server's message, or a default text if none is given.
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "撤销失败"))
}
