/*
 * Reads the user's permission codes as a list of strings.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray

/** 获取我的权限码列表 */
suspend fun AuroraApi.getMyPermissions(): List<String> {
    val json = request("GET", "/api/admin/my-permissions", auth = true)
    // There is no checkSuccess call, so a missing or non-array data field gives an empty list
    // instead of an exception.
    val arr = json.optJSONArray("data") ?: JSONArray()
    return (0 until arr.length()).map { arr.optString(it) }
}
