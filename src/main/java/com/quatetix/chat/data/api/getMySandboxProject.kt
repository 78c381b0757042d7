/*
 * Fetches the user's sandbox project as the raw data object.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/** 获取我的沙盒项目 */
suspend fun AuroraApi.getMySandboxProject(): JSONObject? {
    val json = request("GET", "/api/sandbox/my-project", auth = true)
    if (!checkSuccess(json)) throw Exception(json.optString("message", "获取失败"))
    // Null when the reply has no data object, because failures have already thrown.
    return json.optJSONObject("data")
}
