/*
 * Deletes a user by id through one admin POST request, optionally also blocking that user's email
 * and IP.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/** 用户管理 - 删除用户 (可选封禁邮箱 / IP) */
internal suspend fun adminDeleteUser(userId: Long, blockEmail: Boolean, blockIp: Boolean) {
    // Both block flags are always sent, so false goes to the server explicitly rather than being
    // left out.
    val body = JSONObject().apply {
        put("user_id", userId)
        put("block_email", blockEmail)
        put("block_ip", blockIp)
    }
    val json = AuroraApi.request("POST", "/api/admin/user/delete", body, true)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "删除失败"))
}
