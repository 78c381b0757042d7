/*
 * Fetches an app's version list, throwing with the server's message when checkSuccess fails, and
 * returns null if data or versions is absent.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray

// ==================== App 商店 ====================

suspend fun AuroraApi.getAppVersions(appId: Long): JSONArray? {
    val json = request("GET", "/api/apps/versions/$appId", null, true)
    if (!checkSuccess(json)) {
        throw Exception(json.optString("message", "获取失败"))
    }
    val data = json.optJSONObject("data")
    return data?.optJSONArray("versions")
}
