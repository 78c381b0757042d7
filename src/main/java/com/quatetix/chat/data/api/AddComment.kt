/*
 * Posts a community comment on a post through an authenticated POST, and throws with the server's
 * message or a fallback on failure.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun addComment(postId: Long, content: String, parentId: Long = 0) {
    val body = JSONObject().apply {
        put("post_id", postId)
        put("content", content)
        // parent_id is always included, as 0 when the caller omits it.
        put("parent_id", parentId)
    }
    val json = AuroraApi.request("POST", "/api/community/comment/add", body, auth = true)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "添加失败"))
}
