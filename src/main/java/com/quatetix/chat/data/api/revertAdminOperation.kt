/*
 * Asks the server, with auth, to revert the admin operation recorded under the given log id;
 * failure throws with the server message or a default.
 */
package com.quatetix.chat.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** 撤回一条已执行的管理员操作 */
suspend fun AuroraApi.revertAdminOperation(logId: Long): Unit = withContext(Dispatchers.IO) {
    val body = JSONObject().apply { put("log_id", logId) }
    val resp = request("POST", "/api/admin/admin-logs/revert", body, auth = true)
    if (!checkSuccess(resp)) throw Exception(resp.optString("message", "撤回失败"))
}
