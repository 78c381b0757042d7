/*
 * Kicks every user via an admin POST; a failed check throws with the server's message.
 */
package com.quatetix.chat.data.api

/** 踢出所有用户 */
suspend fun adminKickAll() {
    val resp = AuroraApi.request("POST", "/api/admin/user/kick-all", auth = true)
    if (!AuroraApi.checkSuccess(resp)) {
        throw Exception(resp.optString("message", "操作失败"))
    }
}
