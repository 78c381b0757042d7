/*
 * Asks the authenticated admin endpoint which server a given user is on.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/** 查询用户所在服务器 */
suspend fun adminGetUserServer(userId: Long): JSONObject {
    val resp = AuroraApi.request("GET", "/api/admin/user/server?user_id=$userId", auth = true)
    if (!AuroraApi.checkSuccess(resp)) {
        throw Exception(resp.optString("message", "查询失败"))
    }
    // A success reply without a data object returns an empty JSONObject, never null.
    return resp.optJSONObject("data") ?: JSONObject()
}
