/*
 * Writes text content to a path in a project's sandbox by POSTing it as JSON, throwing with the
 * server's message on failure.
 */
package com.quatetix.chat.data.api

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun writeSandboxFile(path: String, projectId: Long, content: String): Unit = withContext(Dispatchers.IO) {
    // The path travels in the query string, where an unencoded & or = would break the parameters.
    val encodedPath = URLEncoder.encode(path, "UTF-8")
    val body = JSONObject().apply { put("content", content) }
    val json = AuroraApi.request("POST", "/api/sandbox/files/write?project_id=$projectId&path=$encodedPath", body, true)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "写入失败"))
}
