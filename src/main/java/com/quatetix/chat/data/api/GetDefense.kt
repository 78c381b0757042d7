/*
 * Returns the defense endpoint's data object, or an empty one, without a success check.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun AuroraApi.getDefense(): JSONObject {
    val json = request("GET", "/api/dev/defense", auth = true)
    return json.optJSONObject("data") ?: JSONObject()
}
