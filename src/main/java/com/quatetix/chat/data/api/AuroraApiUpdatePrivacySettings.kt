/*
 * Sends one friend's privacy flags as a JSON body in an authenticated POST. A failed check becomes
 * an exception that carries the server's message.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/**
 * 更新隐私设置
 */
suspend fun AuroraApi.updatePrivacySettings(
    friendId: Long,
    masterOn: Boolean,
    noExit: Boolean,
    noScreenshot: Boolean,
    noRecording: Boolean,
    detectScreenshot: Boolean,
    detectRecording: Boolean
) {
    val body = JSONObject().apply {
        put("friend_id", friendId)
        put("master_on", masterOn)
        put("no_exit", noExit)
        put("no_screenshot", noScreenshot)
        put("no_recording", noRecording)
        put("detect_screenshot", detectScreenshot)
        put("detect_recording", detectRecording)
    }
    val resp = request("POST", "/api/privacy/settings/update", body, auth = true)
    // Any response that checkSuccess rejects throws, with 保存失败 used when the response has no
    // message field.
    if (!checkSuccess(resp)) {
        throw Exception(resp.optString("message", "保存失败"))
    }
}
