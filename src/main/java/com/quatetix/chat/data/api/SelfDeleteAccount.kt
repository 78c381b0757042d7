/*
 * Deletes the signed-in account by posting the password to an authenticated endpoint; a
 * non-success response throws.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

internal suspend fun selfDeleteAccount(password: String) {
    val body = JSONObject().apply { put("password", password) }
    val resp = AuroraApi.request("POST", "/api/user/self-delete", body, auth = true)
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "注销失败"))
}
