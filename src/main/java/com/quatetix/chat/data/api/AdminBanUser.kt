/*
 * Bans a user for a given duration with a reason and an unban popup message, through an
 * authenticated POST.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun adminBanUser(
    userId: Long,
    duration: Long,
    reason: String,
    unbanPopupMessage: String
) {
    val body = JSONObject().apply {
        put("user_id", userId)
        put("duration", duration)
        put("reason", reason)
        put("unban_popup_message", unbanPopupMessage)
    }
    val json = AuroraApi.request("POST", "/api/admin/user/ban", body, auth = true)
    // On a failed response, the server's message is thrown, or a fixed fallback when that message
    // is absent.
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "封禁失败"))
}
