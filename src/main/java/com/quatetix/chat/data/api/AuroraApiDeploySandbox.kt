/*
 * Uploads a sandbox deployment as a hand-built multipart/form-data POST and returns the response's
 * data object. The name and type fields and the optional file are first assembled in one in-memory
 * buffer. That buffer is then written to the connection in a single call.
 */
package com.quatetix.chat.data.api

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlin.io.readText
import org.json.JSONObject

/**
 * Deploy sandbox via multipart upload
 */
suspend fun deploySandbox(name: String, type: String, fileBytes: ByteArray?, fileName: String): JSONObject {
    // Every part delimiter and the Content-Type header must use this same boundary.
    val boundary = "Boundary-${System.currentTimeMillis()}"
    val url = URL("${AuroraApi.serverUrl}/api/sandbox/deploy")
    val conn = url.openConnection() as HttpURLConnection
    AuroraApi.configureSSL(conn)
    conn.requestMethod = "POST"
    conn.doOutput = true
    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
    AuroraApi.authToken?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
    conn.connectTimeout = 30000
    conn.readTimeout = 300000 // 5 min

    val baos = ByteArrayOutputStream()
    val writer = BufferedWriter(OutputStreamWriter(baos, "UTF-8"))
    fun writeField(n: String, v: String) {
        writer.write("--$boundary\r\nContent-Disposition: form-data; name=\"$n\"\r\n\r\n$v\r\n")
    }
    fun writeFileField(n: String, fn: String, bytes: ByteArray) {
        writer.write("--$boundary\r\nContent-Disposition: form-data; name=\"$n\"; filename=\"$fn\"\r\nContent-Type: application/octet-stream\r\n\r\n")
        // Flush before writing raw bytes to baos, or the buffered part header would land after the
        // file bytes.
        writer.flush()
        baos.write(bytes)
        writer.write("\r\n")
    }
    writeField("name", name)
    writeField("type", type)
    if (fileBytes != null) writeFileField("file", fileName, fileBytes)
    // The trailing -- marks the end of the multipart body.
    writer.write("--$boundary--\r\n")
    writer.flush()
    conn.outputStream.use { it.write(baos.toByteArray()) }

    val code = conn.responseCode
    // Non-2xx replies are read from the error stream so the server's JSON error still gets parsed;
    // a null stream throws with the HTTP code.
    val stream = (if (code in 200..299) conn.inputStream else conn.errorStream) ?: throw Exception("部署失败 (HTTP $code)")
    val resp = BufferedReader(InputStreamReader(stream, "utf-8")).use { it.readText() }
    val json = JSONObject(resp)
    // Success depends on the JSON code field, not the HTTP status; a missing code counts as 500
    // and throws.
    if (json.optInt("code", 500) != 200) throw Exception(json.optString("message", "部署失败"))
    // A missing data object yields an empty JSONObject, never null.
    return json.optJSONObject("data") ?: JSONObject()
}
