/*
 * Queries trial mode without auth; missing data yields an empty object.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun AuroraApi.checkTrialMode(): JSONObject {
    val json = request("GET", "/api/check-trial", auth = false)
    return json.optJSONObject("data") ?: JSONObject()
}
