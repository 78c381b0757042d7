/*
 * Returns the raw admin member orders response without any success check or unwrapping of data.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

// ========== 订单 API ==========

suspend fun AuroraApi.getMemberOrders(): JSONObject {
    return request("GET", "/api/admin/member-orders", auth = true)
}
