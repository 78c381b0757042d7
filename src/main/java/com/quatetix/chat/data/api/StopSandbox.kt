/*
 * Stops a project's sandbox, sending the project id as a query parameter, and throws on failure.
 */
package com.quatetix.chat.data.api

suspend fun stopSandbox(projectId: Long) {
    val resp = AuroraApi.request("POST", "/api/sandbox/stop?project_id=${projectId}", null, true)
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "停止失败"))
}
