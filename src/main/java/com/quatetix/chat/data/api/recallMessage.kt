/*
 * Asks the server, with authentication, to recall a message by its ID. The call throws if the
 * server reports failure.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/** Recall message */
suspend fun AuroraApi.recallMessage(messageId: Long) {
    val body = JSONObject().apply {
        put("message_id", messageId)
    }
    val resp = AuroraApi.request("POST", "/api/messages/recall", body, auth = true)
    // Nothing is returned; success is shown only by the absence of an exception.
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "撤回失败"))
}
