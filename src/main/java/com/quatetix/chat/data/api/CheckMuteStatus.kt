/*
 * Fetches the user's mute status, or an empty object when data is absent.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun checkMuteStatus(): JSONObject {
    val json = AuroraApi.request("GET", "/api/user/mute-status", auth = true)
    return json.optJSONObject("data") ?: JSONObject()
}
