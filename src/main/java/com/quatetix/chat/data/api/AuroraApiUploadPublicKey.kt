/*
 * Posts a Base64 public key via request, throwing the server's message as an Exception on failure.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun AuroraApi.uploadPublicKey(publicKeyBase64: String) {
    val body = JSONObject()
    body.put("public_key", publicKeyBase64)
    val res = request("POST", "/api/keys/upload", body, true)
    if (!checkSuccess(res)) throw Exception(res.optString("message", "上传失败"))
}
