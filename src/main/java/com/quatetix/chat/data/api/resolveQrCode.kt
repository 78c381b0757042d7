/*
 * Resolves scanned QR text through the server and maps the response's data object into a
 * QrResolveResult, throwing when the check fails or the data object is absent.
 */
package com.quatetix.chat.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 解析二维码内容
 */
suspend fun AuroraApi.resolveQrCode(content: String): AuroraApi.QrResolveResult = withContext(Dispatchers.IO) {
    val body = JSONObject().apply { put("content", content) }
    val resp = request("POST", "/api/user/qrcode/resolve", body, auth = true)
    if (!checkSuccess(resp)) throw Exception(resp.optString("message", "解析失败"))
    val d = resp.optJSONObject("data") ?: throw Exception("数据为空")
    // Absent fields take the org.json defaults: false for is_self and 0 for id.
    AuroraApi.QrResolveResult(
        isSelf = d.optBoolean("is_self"),
        userId = d.optLong("id"),
        username = d.optString("username"),
        signature = d.optString("signature"),
        avatarUrl = d.optString("avatar_url"),
        message = d.optString("message")
    )
}
