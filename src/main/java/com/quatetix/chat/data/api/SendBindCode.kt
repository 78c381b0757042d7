/*
 * Asks the server, with auth, to email an address-binding code to the given email, throwing on
 * failure.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

internal suspend fun sendBindCode(email: String) {
    val body = JSONObject().apply { put("email", email) }
    val resp = AuroraApi.request("POST", "/api/user/bind-email/send-code", body, auth = true)
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "发送失败"))
}
