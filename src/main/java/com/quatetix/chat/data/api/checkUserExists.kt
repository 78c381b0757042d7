/*
 * Asks the server over a direct HTTP connection whether a user id exists, leaning to true whenever
 * the answer is unclear.
 */
package com.quatetix.chat.data.api

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

suspend fun AuroraApi.checkUserExists(userId: Long): Boolean = withContext(Dispatchers.IO) {
    try {
        val url = URL("$serverUrl/api/user/check-exists?userId=$userId")
        val conn = url.openConnection() as HttpURLConnection
        configureSSL(conn)
        conn.setRequestProperty("Authorization", "Bearer $authToken")
        // With five-second connect and read timeouts, a slow server ends in the catch and yields
        // true.
        conn.connectTimeout = 5000
        conn.readTimeout = 5000
        val respCode = conn.responseCode
        if (respCode == 200) {
            val body = BufferedReader(InputStreamReader(conn.inputStream)).use { it.readText() }
            val json = JSONObject(body)
            // A 200 body without an exists field also counts as existing.
            json.optBoolean("exists", true)
        } else {
            true // 非 200 响应时默认视为用户存在
        }
    } catch (e: Exception) {
        true // 出现异常时默认视为用户存在
    }
}
