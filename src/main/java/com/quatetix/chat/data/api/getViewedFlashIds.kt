/*
 * Returns the ids of flash posts already viewed, read from data.ids.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray

/**
 * 获取已查看过的快闪帖ID列表
 * API: GET /api/flash/viewed-ids
 */
suspend fun getViewedFlashIds(): List<Long> {
    val resp = AuroraApi.request("GET", "/api/flash/viewed-ids", auth = true)
    val data = resp.optJSONObject("data")
    val arr = data?.optJSONArray("ids") ?: JSONArray()
    // getLong throws JSONException on a non-numeric entry.
    return (0 until arr.length()).map { arr.getLong(it) }
}
