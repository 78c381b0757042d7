/*
 * Starts a project's sandbox, sending the project id as a query parameter, and throws on failure.
 */
package com.quatetix.chat.data.api

suspend fun startSandbox(projectId: Long) {
    val resp = AuroraApi.request("POST", "/api/sandbox/start?project_id=${projectId}", null, true)
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "启动失败"))
}
