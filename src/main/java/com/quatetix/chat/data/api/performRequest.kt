/*
 * Sends one JSON call over HTTP on the IO dispatcher and returns the reply parsed as a JSONObject.
 * It sets timeouts, the user agent and, when requested, a bearer token, then adds signing headers
 * computed from the method, the path and the exact body bytes. A non-2xx status, an unreadable or
 * blank body, or non-JSON text is always thrown as an Exception that carries the HTTP code.
 */
package com.quatetix.chat.data.api

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// ========== 通用 HTTP 请求（统一 SSL + 签名 + 错误处理） ==========

internal suspend fun AuroraApi.request(method: String, path: String, body: JSONObject? = null, auth: Boolean = false): JSONObject = withContext(Dispatchers.IO) {
    val url = URL("$serverUrl$path")
    val conn = (url.openConnection() as HttpURLConnection).apply {
        configureSSL(this)
        requestMethod = method
        connectTimeout = 15000
        readTimeout = 15000
        setRequestProperty("Content-Type", "application/json; charset=utf-8")
        setRequestProperty("User-Agent", "AuroraChat-Android/$appVersionName")
        // The bearer header is sent only when the caller passes auth and a token is set; otherwise
        // the call goes out without it.
        if (auth && authToken != null) setRequestProperty("Authorization", "Bearer $authToken")
    }
    // 请求签名：在写 body 之前签名（签名基于 body 内容）
    val bodyBytes = body?.toString()?.toByteArray(Charsets.UTF_8)
    // The same byte array is signed here and written below, so the signature covers exactly the
    // bytes that are sent.
    val (ts, nonce, sign) = AuroraApi.RequestSigner.sign(method, path, bodyBytes)
    conn.setRequestProperty("X-AC-Ts", ts)
    conn.setRequestProperty("X-AC-Nonce", nonce)
    conn.setRequestProperty("X-AC-Sign", sign)
    if (bodyBytes != null) { conn.doOutput = true; conn.outputStream.write(bodyBytes) }
    val code = conn.responseCode
    val inputStream = if (code in 200..299) conn.inputStream else conn.errorStream
    val text = try {
        inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
    } catch (e: Exception) {
        throw Exception("服务器响应为空 (HTTP $code): $path")
    }
    if (text.isBlank()) throw Exception("服务器返回空响应 (HTTP $code): $path")
    if (code !in 200..299) {
        // Error replies use the JSON message field when it parses; plain-text errors are cut to
        // 300 characters.
        val errMsg = try { JSONObject(text).optString("message", "请求失败 (HTTP $code)") } catch (_: Exception) { text.take(300) }
        throw Exception("[HTTP $code] $errMsg")
    }
    try { JSONObject(text) } catch (e: Exception) {
        debugLog("AuroraApi", "JSON解析失败: HTTP=$code path=$path response=$text")
        val preview = text.take(300)
        throw Exception("服务器返回异常 (HTTP $code): $path → $preview")
    }
}
