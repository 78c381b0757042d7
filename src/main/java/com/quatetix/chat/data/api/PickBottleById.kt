/*
 * Picks one bottle by id, with the same failure and empty-data handling as the plain pick.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun pickBottleById(id: Long): JSONObject {
    val resp = AuroraApi.request("POST", "/api/bottle/pick/$id", auth = true)
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "捞瓶子失败"))
    return resp.optJSONObject("data") ?: JSONObject()
}
