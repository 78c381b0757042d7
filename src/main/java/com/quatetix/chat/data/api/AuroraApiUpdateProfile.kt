/*
 * Posts the new username and signature together as an authenticated request. When checkSuccess
 * rejects the response, it throws with the server's message, or 更新失败 if none is given.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/**
 * 更新用户资料（用户名 + 个性签名）
 */
suspend fun AuroraApi.updateProfile(username: String, signature: String) {
    val body = JSONObject().apply {
        put("username", username)
        put("signature", signature)
    }
    val resp = request("POST", "/api/user/update", body, auth = true)
    if (!checkSuccess(resp)) {
        throw Exception(resp.optString("message", "更新失败"))
    }
}
