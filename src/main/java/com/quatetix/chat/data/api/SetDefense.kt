/*
 * Posts a key and boolean flag to the defense endpoint and returns the response's data object, or
 * an empty JSONObject.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun setDefense(key: String, value: Boolean): JSONObject {
    val body = JSONObject().apply { put("key", key); put("value", value) }
    val resp = AuroraApi.request("POST", "/api/dev/defense", body, true)
    return resp.optJSONObject("data") ?: JSONObject()
}
