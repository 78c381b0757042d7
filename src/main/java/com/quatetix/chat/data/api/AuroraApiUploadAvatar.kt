/*
 * Posts the avatar, already encoded as base64 text, together with the current user id, and throws
 * on a rejected response.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/**
 * 上传头像（base64）
 */
suspend fun AuroraApi.uploadAvatar(avatarBase64: String) {
    val body = JSONObject().apply {
        // currentUserId is read from the receiver, so the body names whichever user is current at
        // call time.
        put("user_id", currentUserId)
        put("avatar", avatarBase64)
    }
    val resp = request("POST", "/api/avatar/upload", body, auth = true)
    if (!checkSuccess(resp)) {
        throw Exception(resp.optString("message", "上传失败"))
    }
}
