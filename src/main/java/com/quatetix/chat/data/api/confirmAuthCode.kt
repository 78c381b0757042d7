/*
 * Sends an auth code for confirmation and returns the response data, or an empty object if absent.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/** 确认授权码 */
suspend fun AuroraApi.confirmAuthCode(authCode: String): JSONObject {
    val body = JSONObject().apply { put("auth_code", authCode) }
    val json = request("POST", "/api/auth/confirm-code", body)
    return json.optJSONObject("data") ?: JSONObject()
}
