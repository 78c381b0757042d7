/*
 * Registers an account with email, username, password and a code, attaching a freshly fetched
 * captcha, through an unauthenticated POST. On success it builds a LoginResponse and fills
 * AuroraApi's shared session state exactly as the QQ login does, so the new user is signed in at
 * once.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun AuroraApi.register(
    email: String,
    username: String,
    password: String,
    code: String
): LoginResponse {

    val body = JSONObject().apply {
        put("email", email)
        put("username", username)
        put("password", password)
        put("code", code)
    }
    // Attach a freshly fetched captcha to the request body
    AuroraApi.putCaptcha(body, AuroraApi.fetchCaptcha())
    // The captcha fetch finishes before this request is sent, so each registration attempt makes
    // two server calls in a fixed order.
    val json = AuroraApi.request("POST", "/api/register", body)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "注册失败"))

    // A successful reply without a data object makes `!!` throw, and the session is then left
    // unchanged.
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
    // The new token replaces any earlier session's token.
    AuroraApi.authToken = result.token
    AuroraApi.currentUserId = result.id
    AuroraApi.currentUserEmail = result.email
    AuroraApi.currentUserName = d.optString("username", "")
    AuroraApi.currentUserSignature = result.signature
    AuroraApi.currentUserEmailVerified = result.emailVerified
    AuroraApi.currentUserQQ = result.qqNumber
    AuroraApi.needsProfileCompletion = result.needsProfileCompletion
    return result
}
