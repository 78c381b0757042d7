/*
 * Fetches app version info without authentication, or an empty object when data is absent.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun checkAppVersion(): JSONObject {
    val json = AuroraApi.request("GET", "/api/app/version", auth = false)
    return json.optJSONObject("data") ?: JSONObject()
}
