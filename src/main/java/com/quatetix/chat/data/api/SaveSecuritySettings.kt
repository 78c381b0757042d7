/*
 * Saves the user's security settings, sending only the values the caller supplied, and throws when
 * the server reports failure.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun saveSecuritySettings(passwordPlain: String, gesturePattern: String, securityEnabled: Int?, multiVerify: Int?) {
    val json = AuroraApi.request("POST", "/api/security/save", JSONObject().apply {
                // Empty password or gesture strings are left out of the body rather than sent as
                // empty values.
                if (passwordPlain.isNotEmpty()) put("password_plain", passwordPlain)
                if (gesturePattern.isNotEmpty()) put("gesture_pattern", gesturePattern)
                // A null flag likewise drops its key, so a caller can send any subset of the four
                // settings.
                securityEnabled?.let { put("security_enabled", it) }
                multiVerify?.let { put("multi_verify", it) }
            }, auth = true)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "保存失败"))
}
