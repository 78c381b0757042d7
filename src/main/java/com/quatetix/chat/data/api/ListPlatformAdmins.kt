/*
 * Lists platform admins, returning an empty array when the data array is missing, so callers never
 * get null.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray

suspend fun listPlatformAdmins(): JSONArray {
    val json = AuroraApi.request("GET", "/api/admin/platform-admin/list", auth = true)
    return json.optJSONArray("data") ?: JSONArray()
}
