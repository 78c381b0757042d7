/*
 * Posts a comment on an app through an authenticated POST, and throws with the server's message or
 * a fallback on failure.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun addAppComment(appId: Long, content: String) {
    val body = JSONObject().apply {
        put("app_id", appId)
        put("content", content)
    }
    val json = AuroraApi.request("POST", "/api/apps/comment/add", body, auth = true)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "评论失败"))
}
