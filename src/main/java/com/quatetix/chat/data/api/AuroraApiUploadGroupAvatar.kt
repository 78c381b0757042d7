/*
 * Posts a group's Base64 avatar as JSON via request, throwing an Exception with the server's
 * message when checkSuccess fails.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun AuroraApi.uploadGroupAvatar(groupId: Long, avatarBase64: String) {
    val body = JSONObject()
    body.put("group_id", groupId)
    body.put("avatar", avatarBase64)  // Android端使用Base64字符串
    val res = request("POST", "/api/groups/avatar/upload", body, true)
    if (!checkSuccess(res)) throw Exception(res.optString("message", "上传失败"))
}
