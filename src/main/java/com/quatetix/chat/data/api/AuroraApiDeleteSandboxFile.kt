/*
 * Deletes one file from a sandbox project and throws with the response's message if the check
 * fails.
 */
package com.quatetix.chat.data.api

import java.net.URLEncoder

/**
 * Delete sandbox file
 */
suspend fun deleteSandboxFile(path: String, projectId: Long) {
    // Encoding keeps slashes, spaces or & in the path from breaking the query string.
    val encodedPath = URLEncoder.encode(path, "UTF-8")
    val json = AuroraApi.request("DELETE", "/api/sandbox/files/delete?project_id=${projectId}&path=${encodedPath}", auth = true)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "删除失败"))
}
