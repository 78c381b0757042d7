/*
 * Looks up the user's own server and maps its fields into ServerInfo. It stores the name and
 * domain on the AuroraApi instance as a side effect.
 */
package com.quatetix.chat.data.api

/** 获取我的服务器信息（无则返回 null） */
suspend fun AuroraApi.getMyServer(): ServerInfo? {
    val json = request("GET", "/api/server/my", auth = true)
    if (!checkSuccess(json)) throw Exception(json.optString("message", "查询失败"))
    val d = json.optJSONObject("data") ?: return null
    // An empty object such as {} counts as no server and is not built with defaults.
    if (d.length() == 0) return null
    // Absent numbers become 0, absent strings become empty and status falls back to offline.
    return ServerInfo(
        id = d.optLong("id"),
        ownerUserId = d.optLong("owner_user_id"),
        ownerUsername = d.optString("owner_username", ""),
        name = d.optString("name", ""),
        domain = d.optString("domain", ""),
        serverUrl = d.optString("server_url", ""),
        createdAt = d.optLong("created_at"),
        status = d.optString("status", "offline"),
    ).also {
        // Cached only when a server is returned, so a null result leaves the earlier values in
        // place.
        currentServerName = it.name
        currentServerDomain = it.domain
    }
}
