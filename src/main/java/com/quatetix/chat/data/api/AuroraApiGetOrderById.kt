/*
 * Fetches one order by id and maps its JSON fields into a UserOrderDetail, throwing with the
 * server message (or a fixed fallback) when the check fails.
 */
package com.quatetix.chat.data.api

suspend fun AuroraApi.getOrderById(orderId: Long): AuroraApi.UserOrderDetail {
    val resp = request("GET", "/api/orders/$orderId", null, true)
    if (!checkSuccess(resp)) {
        throw Exception(resp.optString("message", "获取订单失败"))
    }
    // A missing data object throws here instead of producing an order built entirely from
    // defaults.
    val data = resp.optJSONObject("data") ?: throw Exception("订单数据为空")
    // Absent fields fall back to zero or empty values, except type, which defaults to member; so
    // an id of 0 means the field was missing.
    return AuroraApi.UserOrderDetail(
        id = data.optLong("id", 0),
        userId = data.optLong("user_id", 0),
        username = data.optString("username", ""),
        level = data.optInt("level", 0),
        durationDays = data.optInt("duration_days", 0),
        amount = data.optDouble("amount", 0.0),
        orderNo = data.optString("order_no", ""),
        status = data.optString("status", ""),
        createdAt = data.optLong("created_at", 0),
        processedAt = data.optLong("processed_at", 0),
        type = data.optString("type", "member"),
        tokens = data.optLong("tokens", 0),
        rejectReason = data.optString("reject_reason", "")
    )
}
