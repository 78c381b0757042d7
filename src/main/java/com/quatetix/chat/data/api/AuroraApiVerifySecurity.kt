/*
 * Sends a password, a gesture pattern or both to the security verification endpoint and reports
 * whether the server marked them verified.
 */
package com.quatetix.chat.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun verifySecurity(passwordPlain: String, gesturePattern: String): Boolean = withContext(Dispatchers.IO) {
    val body = JSONObject().apply {
        // Empty inputs are left out, so two empty strings send an empty JSON object.
        if (passwordPlain.isNotEmpty()) put("password_plain", passwordPlain)
        if (gesturePattern.isNotEmpty()) put("gesture_pattern", gesturePattern)
    }
    val json = AuroraApi.request("POST", "/api/security/verify", body, true)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "验证失败"))
    // A missing data object or verified field counts as false.
    json.optJSONObject("data")?.optBoolean("verified", false) ?: false
}
