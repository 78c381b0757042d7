/*
 * Deletes an app by id through an admin POST request and returns the response's data object.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/** 删除 App (管理员) */
internal suspend fun adminDeleteApp(appId: Long): JSONObject {
    val body = JSONObject().apply { put("app_id", appId) }
    val json = AuroraApi.request("POST", "/api/admin/apps/delete", body, true)
    // A failed check throws with the server message or 操作失败; on success a missing data object
    // becomes an empty JSONObject.
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "操作失败"))
    return json.optJSONObject("data") ?: JSONObject()
}
