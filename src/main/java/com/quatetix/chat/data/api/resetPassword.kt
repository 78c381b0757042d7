/*
 * Submits the email, code and new password to the reset endpoint on the IO dispatcher, and throws
 * on failure.
 */
package com.quatetix.chat.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun AuroraApi.resetPassword(email: String, code: String, newPassword: String): Unit = withContext(Dispatchers.IO) {
    val body = JSONObject().apply {
        put("email", email)
        put("code", code)
        put("new_password", newPassword)
    }
    // Called without the auth flag that the other calls in this package set.
    val resp = request("POST", "/api/reset-password", body)
    if (!checkSuccess(resp)) throw Exception(resp.optString("message", "重置失败"))
}
