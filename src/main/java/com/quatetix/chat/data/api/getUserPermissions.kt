/*
 * Requests a user's permission entries and returns the data array.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray

/**
 * 获取用户权限信息
 * API: GET /api/admin/permissions?user_id={userId}
 */
suspend fun getUserPermissions(userId: Long): JSONArray {
    val resp = AuroraApi.request("GET", "/api/admin/permissions?user_id=$userId", auth = true)
    // This function does not check for success. A response without data gives an empty array.
    return resp.optJSONArray("data") ?: JSONArray()
}
