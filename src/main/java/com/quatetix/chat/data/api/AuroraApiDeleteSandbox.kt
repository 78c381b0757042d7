/*
 * Sends a DELETE with the project id in the query, throwing on a failed success check.
 */
package com.quatetix.chat.data.api

/**
 * Delete sandbox project (backend)
 */
suspend fun deleteSandbox(projectId: Long) {
    val json = AuroraApi.request("DELETE", "/api/sandbox/delete?project_id=${projectId}", auth = true)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "删除失败"))
}
