/*
 * Returns the text for the user's QR code, taken from data.content.
 */
package com.quatetix.chat.data.api

/** 获取自己的二维码内容 */
suspend fun AuroraApi.getMyQrCode(): String {
    val json = request("GET", "/api/user/qrcode", auth = true)
    if (!checkSuccess(json)) throw Exception(json.optString("message", "获取失败"))
    // A missing data object throws, while a missing content key gives optString's default.
    return json.optJSONObject("data")?.optString("content") ?: throw Exception("数据为空")
}
