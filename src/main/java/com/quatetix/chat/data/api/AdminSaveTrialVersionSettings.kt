/*
 * Saves the minimum supported and force-lock version strings for trial mode and returns the
 * response's data object.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/** 保存试用版版本设置（管理员） */
suspend fun adminSaveTrialVersionSettings(minVersion: String, lockVersion: String): JSONObject {
    val body = JSONObject().apply {
        put("min_supported_version", minVersion)
        put("force_lock_version", lockVersion)
    }
    val json = AuroraApi.request("POST", "/api/admin/trial-mode/version-settings/save", body, true) as JSONObject
    // Returns an empty object when the response has no data field.
    return json.optJSONObject("data") ?: JSONObject()
}
