/*
 * Asks the server to strip admin permissions from one user; a non-success reply becomes an
 * exception.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

internal suspend fun revokeAdminPermissions(userId: Long) {
    val json = AuroraApi.request("POST", "/api/admin/permissions/revoke-admin", JSONObject().apply { put("user_id", userId) }, auth = true)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "操作失败"))
}
