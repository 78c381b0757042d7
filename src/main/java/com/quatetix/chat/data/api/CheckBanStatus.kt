/*
 * Fetches the user's ban status, or an empty object when data is absent.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun checkBanStatus(): JSONObject {
    val json = AuroraApi.request("GET", "/api/user/ban-status", auth = true)
    return json.optJSONObject("data") ?: JSONObject()
}
