/*
 * Sends text content to a group, as the developer, through the admin send-message endpoint.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/** 以开发者身份向群组发送消息 */
internal suspend fun adminDeveloperSendMessage(groupId: Long, content: String) {
    val body = JSONObject().apply {
        put("group_id", groupId)
        put("content", content)
    }
    val json = AuroraApi.request("POST", "/api/admin/groups/send-message", body, true)
    // Failure throws with the server message or 发送失败; success returns nothing.
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "发送失败"))
}
