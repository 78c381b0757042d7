package com.quatetix.chat.data.api

import org.json.JSONArray
import org.json.JSONObject

// ==================== App 商店 ====================

suspend fun AuroraApi.getAppVersions(appId: Long): JSONArray? {
    // The cast throws if the response body is not a JSON object.
    val json = request("GET", "/api/apps/versions/$appId", null, true) as JSONObject
    if (!checkSuccess(json)) {
        throw Exception(json.optString("message", "获取失败"))
    }
    val data = json.optJSONObject("data")
    // Returns null, not an empty array, when "data" or "versions" is missing.
    return data?.optJSONArray("versions")
}
