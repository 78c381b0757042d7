/*
 * Requests a server shutdown, throwing on failure, and returns the status the server reports.
 */
package com.quatetix.chat.data.api

suspend fun shutdownServer(): String {
    val resp = AuroraApi.request("POST", "/api/server/shutdown", null, true)
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "关机失败"))
    val data = resp.optJSONObject("data")
    // Defaults to "stopping" when data or status is absent.
    return data?.optString("status", "stopping") ?: "stopping"
}
