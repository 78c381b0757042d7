/*
 * Posts only the signature in an authenticated request. When checkSuccess rejects the response, it
 * throws with the server message, or 更新失败 if none is given.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/**
 * 更新个性签名
 */
suspend fun AuroraApi.updateSignature(signature: String) {
    val body = JSONObject().apply {
        put("signature", signature)
    }
    val resp = request("POST", "/api/user/signature", body, auth = true)
    if (!checkSuccess(resp)) {
        throw Exception(resp.optString("message", "更新失败"))
    }
}
