/*
 * Fetches logs for one sandbox project, throwing with the server message on failure and returning
 * an empty object when data is absent.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun AuroraApi.getSandboxLogs(projectId: Long): JSONObject {
    val resp = request("GET", "/api/sandbox/logs?project_id=$projectId", null, true)
    if (!checkSuccess(resp)) throw Exception(resp.optString("message", "获取失败"))
    return resp.optJSONObject("data") ?: JSONObject()
}
