/*
 * Binds an email address to the account through an authenticated request with a verification code,
 * and throws on failure.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun bindEmail(email: String, code: String) {
    val body = JSONObject().apply { put("email", email); put("code", code) }
    val json = AuroraApi.request("POST", "/api/user/bind-email", body, auth = true)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "绑定失败"))
}
