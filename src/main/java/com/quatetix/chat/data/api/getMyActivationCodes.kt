/*
 * Fetches the caller's activation code records through an authenticated GET and throws when
 * checkSuccess rejects the reply.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray

/** 获取我的激活码记录 */
suspend fun AuroraApi.getMyActivationCodes(): JSONArray? {
    val json = request("GET", "/api/activity/my-codes", auth = true)
    if (!checkSuccess(json)) throw Exception(json.optString("message", "获取失败"))
    // Null if data or its codes array is absent.
    return json.optJSONObject("data")?.optJSONArray("codes")
}
