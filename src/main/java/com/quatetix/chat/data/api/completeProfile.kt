/*
 * Submits username, QQ number and an optional password to finish a profile, then builds a
 * LoginResponse from the returned data and copies it into the client's current-user fields.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/** 完善个人资料 */
suspend fun AuroraApi.completeProfile(username: String, qqNumber: String, password: String?): LoginResponse {
    val body = JSONObject().apply {
        put("username", username)
        put("qq_number", qqNumber)
        // A null or empty password is left out of the body.
        if (!password.isNullOrEmpty()) put("password", password)
    }
    val json = request("POST", "/api/user/complete-profile", body)
    if (!checkSuccess(json)) throw Exception(json.optString("message", "完善资料失败"))
    // A success reply without data throws here.
    val d = json.optJSONObject("data")!!
    val resp = LoginResponse(
        id = d.optLong("id"),
        email = d.optString("email"),
        username = d.optString("username"),
        signature = d.optString("signature", ""),
        token = d.optString("token"),
        emailVerified = d.optBoolean("email_verified", false),
        needsProfileCompletion = false,
        qqNumber = d.optString("qq_number", "")
    )
    // The session fields are set only after the request succeeds, so a failed call leaves them as
    // they were.
    authToken = resp.token
    currentUserId = resp.id
    currentUserEmail = resp.email
    currentUserName = resp.username
    currentUserSignature = resp.signature
    currentUserEmailVerified = resp.emailVerified
    currentUserQQ = resp.qqNumber
    // Clears the completion flag, matching the response built with needsProfileCompletion false.
    needsProfileCompletion = false
    return resp
}
