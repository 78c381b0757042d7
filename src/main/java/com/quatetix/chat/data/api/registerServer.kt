/*
 * Registers a server with an authenticated POST, stores the returned name and domain on the shared
 * AuroraApi state, and maps the data object into a ServerInfo.
 */
package com.quatetix.chat.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// ========== 服务器注册 ==========

/** 注册新服务器，并记录返回的名称和域名 */
internal suspend fun AuroraApi.registerServer(name: String, password: String): ServerInfo = withContext(Dispatchers.IO) {
    val body = JSONObject().apply {
        put("name", name)
        put("password", password)
    }
    val json = request("POST", "/api/server/register", body, true)
    if (!checkSuccess(json)) throw Exception(json.optString("message", "注册失败"))
    // The !! makes a success reply that has no data object fail here, before any shared state is
    // written.
    val data = json.optJSONObject("data")!!
    currentServerName = data.optString("name", "")
    currentServerDomain = data.optString("domain", "")
    // Status falls back to offline when the reply omits it.
    val status = data.optString("status", "offline")
    ServerInfo(
        data.optLong("id"),
        data.optLong("owner_user_id"),
        data.optString("owner_username", ""),
        currentServerName,
        currentServerDomain,
        data.optString("server_url", ""),
        data.optLong("created_at"),
        status
    )
}
