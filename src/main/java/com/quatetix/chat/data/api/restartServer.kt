/*
 * Sends an authenticated restart command and returns the status the server reports.
 */
package com.quatetix.chat.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 发送服务端重启指令 */
suspend fun AuroraApi.restartServer(): String = withContext(Dispatchers.IO) {
    val resp = request("POST", "/api/server/restart", auth = true)
    if (!checkSuccess(resp)) throw Exception(resp.optString("message", "重启失败"))
    // Yields restarting when data or its status is absent.
    resp.optJSONObject("data")?.optString("status", "restarting") ?: "restarting"
}
