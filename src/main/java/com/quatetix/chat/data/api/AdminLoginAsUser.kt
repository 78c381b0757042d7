/*
 * Signs the admin in as another user and replaces the session fields in AuroraApi with that
 * user's.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/** 后台登录指定用户 */
suspend fun adminLoginAsUser(targetUserId: Long): LoginResponse {
    val body = JSONObject().apply { put("target_user_id", targetUserId) }
    val resp = AuroraApi.request("POST", "/api/admin/login-as-user", body, auth = true)
    if (!AuroraApi.checkSuccess(resp)) {
        throw Exception(resp.optString("message", "登录失败"))
    }
    // A success reply without a data object throws NullPointerException here.
    val d = resp.optJSONObject("data")!!
    val loginResp = LoginResponse(
        id = d.optLong("id"), email = d.optString("email"),
        username = d.optString("username"),
        signature = d.optString("signature", ""),
        token = d.optString("token"),
        emailVerified = d.optBoolean("email_verified", false)
    )
    // The admin's own token is overwritten, and nothing here keeps it for switching back.
    AuroraApi.authToken = loginResp.token
    AuroraApi.currentUserId = loginResp.id
    // Reads the username again with an empty default instead of copying it from loginResp.
    AuroraApi.currentUserName = d.optString("username", "")
    AuroraApi.currentUserSignature = loginResp.signature
    AuroraApi.currentUserEmailVerified = loginResp.emailVerified
    return loginResp
}
