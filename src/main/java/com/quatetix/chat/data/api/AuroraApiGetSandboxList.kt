/*
 * Fetches the sandbox list; unlike the other fetchers here, missing data returns null rather than
 * an empty value.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray

suspend fun AuroraApi.getSandboxList(): JSONArray? {
    val resp = request("GET", "/api/sandbox/list", null, true)
    if (!checkSuccess(resp)) throw Exception(resp.optString("message", "获取失败"))
    return resp.optJSONArray("data")
}
