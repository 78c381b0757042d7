/*
 * Turns trial mode on or off on the server and returns the response's data object, or an empty
 * one.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/** 设置试用模式（管理员） */
suspend fun adminSetTrialMode(enabled: Boolean): JSONObject {
    val body = JSONObject().apply { put("enabled", enabled) }
    val json = AuroraApi.request("POST", "/api/admin/trial-mode/set", body, true) as JSONObject
    return json.optJSONObject("data") ?: JSONObject()
}
