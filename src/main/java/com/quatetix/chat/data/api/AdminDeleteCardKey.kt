/*
 * Deletes one card key by id through an admin POST request.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/** 删除卡密 */
internal suspend fun adminDeleteCardKey(id: Long) {
    val body = JSONObject().apply { put("id", id) }
    val json = AuroraApi.request("POST", "/api/admin/card-keys/delete", body, true)
    // A failed success check throws with the server message, falling back to 删除失败.
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "删除失败"))
}
