/*
 * Asks the server to give a group a new display ID, throwing with the server's message or a
 * fallback if refused.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/** 更新群聊显示号（管理员） */
suspend fun adminUpdateGroupDisplayId(groupId: Long, newDisplayId: Long) {
    val body = JSONObject().apply { put("group_id", groupId); put("new_display_id", newDisplayId) }
    val json = AuroraApi.request("POST", "/api/admin/groups/update-display-id", body, true)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "操作失败"))
}
