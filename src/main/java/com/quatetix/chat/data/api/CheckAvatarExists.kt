/*
 * Asks the server whether a user has an avatar over a raw HTTP connection on the IO dispatcher.
 */
package com.quatetix.chat.data.api

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun checkAvatarExists(userId: Long): Boolean = withContext(Dispatchers.IO) {
    // Any failure, including a timeout, an error status or malformed JSON, yields false, so a
    // missing avatar looks like an error.
    try {
        val url = URL("${AuroraApi.serverUrl}/api/avatar/$userId/exists")
        val conn = url.openConnection() as HttpURLConnection
        AuroraApi.configureSSL(conn)
        conn.setRequestProperty("Authorization", "Bearer ${AuroraApi.authToken}")
        conn.connectTimeout = 5_000; conn.readTimeout = 5_000
        val bytes = conn.inputStream.use { it.readBytes() }
        val json = JSONObject(String(bytes, Charsets.UTF_8))
        json.optBoolean("has_avatar", false)
    } catch (e: Exception) { false }
}
