/*
 * Requests an email code without auth, fetching a captcha first and adding it to the body, so each
 * call costs two round trips.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

internal suspend fun sendCode(email: String) {
    val body = JSONObject().apply { put("email", email) }
    val captcha = AuroraApi.fetchCaptcha()
    AuroraApi.putCaptcha(body, captcha)
    val resp = AuroraApi.request("POST", "/api/send-code", body)
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "发送失败"))
}
