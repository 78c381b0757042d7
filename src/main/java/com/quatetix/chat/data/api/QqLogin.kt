/*
 * Logs in with QQ credentials. It merges a fresh captcha into the body, posts the request, builds
 * a LoginResponse from the data object, and then copies the token and profile fields into
 * AuroraApi's shared state. A failed response throws before any of that state changes, so the
 * previous session values stay in place.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun qqLogin(openid: String, accessToken: String, username: String, deviceId: String): LoginResponse {
    val body = JSONObject().apply {
        put("openid", openid); put("access_token", accessToken)
        put("username", username); put("device_id", deviceId)
    }
    // The captcha is fetched for each call, so every login attempt carries its own captcha fields.
    val cap = AuroraApi.fetchCaptcha()
    AuroraApi.putCaptcha(body, cap)
    // No auth flag here, because the token only comes from this response.
    val resp = AuroraApi.request("POST", "/api/qq/login", body)
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "登录失败"))
    // If a successful response has no data object, the !! throws a NullPointerException.
    val j = resp.optJSONObject("data")!!
    val r = LoginResponse(
        id = j.optLong("id"), email = j.optString("email"),
        username = j.optString("username"), signature = j.optString("signature", ""),
        token = j.optString("token"), emailVerified = j.optBoolean("email_verified", false),
        needsProfileCompletion = j.optBoolean("needs_profile_completion", false),
        qqNumber = j.optString("qq_number", "")
    )
    // From here on, later calls made with auth = true can use this login's token and user id.
    AuroraApi.authToken = r.token
    AuroraApi.currentUserId = r.id; AuroraApi.currentUserEmail = r.email
    AuroraApi.currentUserName = j.optString("username", "")
    AuroraApi.currentUserSignature = r.signature
    AuroraApi.currentUserEmailVerified = r.emailVerified
    AuroraApi.currentUserQQ = r.qqNumber
    AuroraApi.needsProfileCompletion = r.needsProfileCompletion
    return r
}
