/*
 * Picks a bottle and returns its data object, throwing with the server's message on failure.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun pickBottle(): JSONObject {
    val resp = AuroraApi.request("POST", "/api/bottle/pick", auth = true)
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "捞瓶子失败"))
    // A missing data field gives an empty object rather than null.
    return resp.optJSONObject("data") ?: JSONObject()
}
