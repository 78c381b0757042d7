/*
 * Creates an account with a POST that carries the email code, device id and captcha answer. It
 * turns the reply into a LoginResponse and copies its fields into the shared session state, so
 * later calls made with auth send the new token.
 */
package com.quatetix.chat.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** 注册账号（需先获取验证码和 deviceId） */
internal suspend fun AuroraApi.registerWithCaptcha(
    email: String, username: String, password: String, code: String,
    deviceId: String, captchaId: String, captchaAnswer: String
): LoginResponse = withContext(Dispatchers.IO) {
    val body = JSONObject().apply {
        put("email", email); put("username", username)
        put("password", password); put("code", code)
        put("device_id", deviceId)
        put("captcha_id", captchaId)
        put("captcha_answer", captchaAnswer)
    }
    // Auth is left at its default of false, so no bearer header is sent even if an older token is
    // still set.
    val json = request("POST", "/api/register", body)
    if (!checkSuccess(json)) throw Exception(json.optString("message", "注册失败"))
    val data = json.optJSONObject("data")!!
    val resp = LoginResponse(
        id = data.optLong("id"),
        email = data.optString("email"),
        username = data.optString("username"),
        signature = data.optString("signature", ""),
        token = data.optString("token"),
        emailVerified = data.optBoolean("email_verified", false),
        needsProfileCompletion = data.optBoolean("needs_profile_completion", false),
        qqNumber = data.optString("qq_number", "")
    )
    // Session fields are overwritten only after checkSuccess passes and data is present, so a
    // failed registration leaves the previous session untouched.
    authToken = resp.token; currentUserId = resp.id
    currentUserEmail = resp.email
    // 使用后端返回的 username
    currentUserName = data.optString("username", "")
    currentUserSignature = resp.signature
    currentUserEmailVerified = resp.emailVerified
    currentUserQQ = resp.qqNumber  // 保存QQ号
    needsProfileCompletion = resp.needsProfileCompletion  // 保存资料完善标记
    resp
}
