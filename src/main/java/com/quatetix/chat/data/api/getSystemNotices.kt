/*
 * Fetches the notice list with auth and turns each entry of the response's data array into a
 * SystemNoticeItem, keeping the server's order.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray

/**
 * 获取系统通知列表
 * API: GET /api/system-notices
 *
 * data[i] 含 id, title, desc, tag, order_id, created_at 字段
 */
suspend fun getSystemNotices(): List<AuroraApi.SystemNoticeItem> {
    val resp = AuroraApi.request("GET", "/api/system-notices", auth = true)
    if (!AuroraApi.checkSuccess(resp)) throw Exception("获取通知失败")
    // If the data array is missing, the result is an empty list rather than an error.
    val arr = resp.optJSONArray("data") ?: JSONArray()
    val list = mutableListOf<AuroraApi.SystemNoticeItem>()
    for (i in 0 until arr.length()) {
        // Entries that are not JSON objects are skipped. Missing fields fall back to 0 or "".
        val item = arr.optJSONObject(i) ?: continue
        list.add(AuroraApi.SystemNoticeItem(
            id = item.optLong("id", 0),
            title = item.optString("title", ""),
            desc = item.optString("desc", ""),
            tag = item.optString("tag", ""),
            orderId = item.optLong("order_id", 0),
            createdAt = item.optLong("created_at", 0)
        ))
    }
    return list
}
