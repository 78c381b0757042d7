/*
 * Reports to the server, with authentication, that a flash message has been viewed.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/** Record flash message view */
suspend fun AuroraApi.recordFlashView(messageId: Long) {
    val body = JSONObject().apply {
        put("message_id", messageId)
    }
    val resp = AuroraApi.request("POST", "/api/flash/view", body, auth = true)
    // Unlike its sibling calls, this throws a fixed message and ignores the server's "message"
    // field.
    if (!AuroraApi.checkSuccess(resp)) throw Exception("记录失败")
}
