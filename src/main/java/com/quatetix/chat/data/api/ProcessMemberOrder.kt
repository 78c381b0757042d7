/*
 * Submits an admin action and its reason for one member order, and returns the raw response
 * without checking for success.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun processMemberOrder(orderId: Long, action: String, reason: String): JSONObject {
    val body = JSONObject().apply {
        put("id", orderId)
        put("action", action)
        put("reason", reason)
    }
    return AuroraApi.request("POST", "/api/admin/member-order/process", body, auth = true)
}
