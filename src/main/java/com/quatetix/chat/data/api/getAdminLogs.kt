/*
 * Requests one page of admin log entries, optionally filtered by admin, returning the response's
 * data object.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun getAdminLogs(limit: Int, offset: Int, adminUserId: Long): JSONObject {
    var path = "/api/admin/admin-logs?limit=$limit&offset=$offset"
    // Zero or negative ids add no filter.
    if (adminUserId > 0) {
        path += "&admin_user_id=$adminUserId"
    }
    val json = AuroraApi.request("GET", path, null, true)
    return json.optJSONObject("data") ?: JSONObject()
}
