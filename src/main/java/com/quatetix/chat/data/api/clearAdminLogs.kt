/*
 * Clears admin logs with an empty POST body, throwing the server message on failure.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun AuroraApi.clearAdminLogs() {
        val json = request("POST", "/api/admin/admin-logs/clear", JSONObject())
        if (!checkSuccess(json)) throw Exception(json.optString("message", "清空失败"))
    }
