/*
 * Asks the server to create a sandbox directory inside a project, and throws with the server's
 * message if that fails.
 */
package com.quatetix.chat.data.api

import java.net.URLEncoder

suspend fun mkdirSandbox(path: String, projectId: Long) {
    // Encoding keeps '&' or '=' in the path from splitting the query string.
    val enc = URLEncoder.encode(path, "UTF-8")
    val resp = AuroraApi.request("POST",
        "/api/sandbox/files/mkdir?project_id=$projectId&path=$enc", auth = true)
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "创建失败"))
}
