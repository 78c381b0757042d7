/*
 * Posts new content for a server file, identified by its id, and returns the response's data
 * object.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/**
 * 更新服务器文件内容
 */
suspend fun AuroraApi.updateServerFile(fileId: Long, content: String): JSONObject {
    val body = JSONObject().apply {
        put("file_id", fileId)
        put("content", content)
    }
    val resp = request("POST", "/api/server/files/update", body, auth = true)
    if (!checkSuccess(resp)) {
        throw Exception(resp.optString("message", "保存失败"))
    }
    // A missing or non-object data field yields an empty JSONObject rather than null, so callers
    // need no null check.
    return resp.optJSONObject("data") ?: JSONObject()
}
