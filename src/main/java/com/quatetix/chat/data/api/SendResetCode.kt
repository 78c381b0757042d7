/*
 * Asks the server to send a reset code to the given email without auth; a non-success reply
 * throws.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun sendResetCode(email: String) {
    val body = JSONObject().apply { put("email", email) }
    val resp = AuroraApi.request("POST", "/api/send-reset-code", body)
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "发送失败"))
}
