/*
 * Uploads a file to the server as a multipart/form-data POST and returns the response's data
 * object. The whole body is built in memory, sent with a fixed length, then read from the input or
 * error stream, parsed as JSON and checked with AuroraApi.checkSuccess. Each failing stage throws
 * an Exception that carries the HTTP status.
 */
package com.quatetix.chat.data.api

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlin.io.readText
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun uploadServerFile(fileName: String, fileBytes: ByteArray, parentId: Long?): JSONObject = withContext(Dispatchers.IO) {
    // The timestamp suffix makes the boundary differ per call; it must not occur inside fileBytes.
    val boundary = "----AuroraFormBoundary${System.currentTimeMillis()}"
    val lineEnd = "\r\n"
    // Strip characters that would break the quoted filename in the multipart header
    val safeName = fileName.replace("\"", "_").replace("\r", "").replace("\n", "")

    // Buffering the whole body gives its exact size, which Content-Length and fixed-length
    // streaming below both need.
    val dos = ByteArrayOutputStream()
    dos.write("--$boundary$lineEnd".toByteArray(Charsets.UTF_8))
    dos.write("Content-Disposition: form-data; name=\"file\"; filename=\"$safeName\"$lineEnd".toByteArray(Charsets.UTF_8))
    dos.write("Content-Type: application/octet-stream$lineEnd".toByteArray(Charsets.UTF_8))
    dos.write(lineEnd.toByteArray(Charsets.UTF_8))
    dos.write(fileBytes)
    dos.write(lineEnd.toByteArray(Charsets.UTF_8))
    // parent_id is sent as a second text part only when non-null.
    if (parentId != null) {
        dos.write("--$boundary$lineEnd".toByteArray(Charsets.UTF_8))
        dos.write("Content-Disposition: form-data; name=\"parent_id\"$lineEnd".toByteArray(Charsets.UTF_8))
        dos.write(lineEnd.toByteArray(Charsets.UTF_8))
        dos.write(parentId.toString().toByteArray(Charsets.UTF_8))
        dos.write(lineEnd.toByteArray(Charsets.UTF_8))
    }
    dos.write("--$boundary--$lineEnd".toByteArray(Charsets.UTF_8))

    val body = dos.toByteArray()
    val url = URL("${AuroraApi.serverUrl}/api/server/files/upload")
    val conn = url.openConnection() as HttpURLConnection
    AuroraApi.configureSSL(conn)
    conn.requestMethod = "POST"
    conn.connectTimeout = 30000
    conn.readTimeout = 60000
    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
    conn.setRequestProperty("Content-Length", body.size.toString())
    conn.setRequestProperty("User-Agent", "AuroraChat-Android")
    if (AuroraApi.authToken != null) {
        conn.setRequestProperty("Authorization", "Bearer ${AuroraApi.authToken}")
    }
    conn.doOutput = true
    // Writing more or fewer than body.size bytes in this mode makes the write fail.
    conn.setFixedLengthStreamingMode(body.size)
    conn.outputStream.write(body)
    conn.outputStream.close()

    val responseCode = conn.responseCode
    // Non-2xx replies are read from errorStream so a server error message still reaches the JSON
    // check; that stream can be null when no body was sent.
    val stream = if (responseCode in 200..299) conn.inputStream else conn.errorStream
    if (stream == null) throw Exception("服务器无响应 (HTTP $responseCode)")

    val response = try {
        BufferedReader(InputStreamReader(stream, "utf-8")).use { it.readText() }
    } catch (e: Exception) {
        throw Exception("读取响应失败 (HTTP $responseCode): ${e.localizedMessage ?: e.javaClass.simpleName}")
    }

    if (response.isBlank()) throw Exception("服务器返回空响应 (HTTP $responseCode)")

    val json = try {
        JSONObject(response)
    } catch (e: Exception) {
        AuroraApi.debugLog("AuroraApi", "uploadServerFile JSON parse error: HTTP=$responseCode response=$response")
        // Only the first 200 characters go into the thrown message; the full reply goes to the
        // debug log.
        throw Exception("服务器返回异常 (HTTP $responseCode): ${response.take(200)}")
    }
    if (!AuroraApi.checkSuccess(json))
        throw Exception(json.optString("message", "上传失败"))
    // A successful reply without a data object yields an empty JSONObject, not null.
    json.optJSONObject("data") ?: JSONObject()
}
