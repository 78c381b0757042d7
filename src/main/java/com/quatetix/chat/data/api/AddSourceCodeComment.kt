/*
 * Posts a comment on a source-code share through an authenticated POST, and throws when
 * checkSuccess rejects the response.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun addSourceCodeComment(shareId: Long, content: String, parentId: Long = 0) {
    val body = JSONObject().apply {
        put("share_id", shareId)
        put("content", content)
        // When parentId is omitted, 0 is sent rather than leaving the key out.
        put("parent_id", parentId)
    }
    val json = AuroraApi.request("POST", "/api/source_code/comment/add", body, auth = true)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "评论失败"))
}
