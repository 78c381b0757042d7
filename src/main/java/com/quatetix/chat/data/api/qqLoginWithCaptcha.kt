/*
 * Logs in with a QQ number, username, device ID and a solved captcha through an unauthenticated
 * POST. On success it builds a LoginResponse from the response's data object and copies its fields
 * into AuroraApi's shared session state. A failed response throws with the server's message.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/** QQ login with captcha. */
suspend fun AuroraApi.qqLoginWithCaptcha(
    qq: String,
    username: String,
    deviceId: String,
    captchaId: String,
    captchaAnswer: String
): LoginResponse {
    val body = JSONObject()
    body.put("qq", qq)
    body.put("username", username)
    body.put("device_id", deviceId)
    body.put("captcha_id", captchaId)
    body.put("captcha_answer", captchaAnswer)
    // No auth header is sent.
    val json = AuroraApi.request("POST", "/api/qq/login", body)
    // When checkSuccess rejects the reply, the server's "message" is used as the error text,
    // falling back to the default string.
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "登录失败"))
    // Even on success, a missing data object makes `!!` throw a NullPointerException before any
    // session state is touched.
    val d = json.optJSONObject("data")!!
    val result = LoginResponse(
        id = d.optLong("id"),
        email = d.optString("email"),
        username = d.optString("username"),
        signature = d.optString("signature", ""),
        token = d.optString("token"),
        emailVerified = d.optBoolean("email_verified", false),
        needsProfileCompletion = d.optBoolean("needs_profile_completion", false),
        qqNumber = d.optString("qq_number", "")
    )
    // The session fields are overwritten only after the LoginResponse has been fully built.
    AuroraApi.authToken = result.token
    AuroraApi.currentUserId = result.id
    AuroraApi.currentUserEmail = result.email
    // This gives the same value as result.username, since optString without a default also returns
    // an empty string.
    AuroraApi.currentUserName = d.optString("username", "")
    AuroraApi.currentUserSignature = result.signature
    AuroraApi.currentUserEmailVerified = result.emailVerified
    AuroraApi.currentUserQQ = result.qqNumber
    AuroraApi.needsProfileCompletion = result.needsProfileCompletion
    return result
}
