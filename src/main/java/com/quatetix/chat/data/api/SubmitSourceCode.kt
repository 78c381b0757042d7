/*
 * Uploads a source-code listing as a multipart/form-data POST. The four text fields and every file
 * and screenshot are first assembled in an in-memory buffer, then written to the connection in one
 * piece. Text goes through a UTF-8 writer over that buffer while file bytes go straight into the
 * buffer, so the two must stay in step. The reply counts as success only when its JSON code is
 * 200.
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun AuroraApi.submitSourceCode(title: String, description: String, isFree: Boolean, priceTokens: Long, fileBytesList: List<ByteArray>, screenshotBytesList: List<ByteArray>): JSONObject = withContext(Dispatchers.IO) {
    // Built from the current time in milliseconds; every part delimiter and the closing marker
    // reuse this one value.
    val boundary = "Boundary-${System.currentTimeMillis()}"
    val url = URL("${AuroraApi.serverUrl}/api/source_code/submit")
    val conn = url.openConnection() as HttpURLConnection
    AuroraApi.configureSSL(conn)
    conn.requestMethod = "POST"
    conn.doOutput = true
    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
    AuroraApi.authToken?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
    conn.connectTimeout = 120000
    conn.readTimeout = 120000
    val baos = ByteArrayOutputStream()
    val writer = BufferedWriter(OutputStreamWriter(baos, "UTF-8"))
    fun writeFormField(name: String, value: String) {
        writer.write("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n$value\r\n")
    }
    // Header text goes through the writer; the raw file bytes go straight into the buffer behind it
    fun writeFormFile(name: String, filename: String, bytes: ByteArray) {
        writer.write("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"; filename=\"$filename\"\r\nContent-Type: application/octet-stream\r\n\r\n")
        // Without this flush the buffered header text would reach the buffer after the file bytes.
        writer.flush()
        baos.write(bytes)
        writer.write("\r\n")
    }
    writeFormField("title", title)
    writeFormField("description", description)
    writeFormField("is_free", if (isFree) "1" else "0")
    writeFormField("price_tokens", priceTokens.toString())
    // Names are numbered by position, so two screenshots go out as ss_0.png and ss_1.png, and
    // files as file_0, file_1.
    fileBytesList.forEachIndexed { i, bytes -> writeFormFile("files", "file_$i", bytes) }
    screenshotBytesList.forEachIndexed { i, bytes -> writeFormFile("screenshots", "ss_$i.png", bytes) }
    // The closing delimiter ends in "--", and the flush after it moves any remaining text into the
    // buffer before it is sent.
    writer.write("--$boundary--\r\n")
    writer.flush()
    conn.outputStream.use { it.write(baos.toByteArray()) }
    val code = conn.responseCode
    // Non-2xx replies are read from the error stream; if that is null too, the HTTP code is
    // thrown.
    val stream = (if (code in 200..299) conn.inputStream else conn.errorStream) ?: throw Exception("提交失败 (HTTP $code)")
    val resp = BufferedReader(InputStreamReader(stream, "utf-8")).use { it.readText() }
    val json = JSONObject(resp)
    // A missing code defaults to 500, so it is treated as a failure.
    if (json.optInt("code", 500) != 200) throw Exception(json.optString("message", "提交失败"))
    json.optJSONObject("data") ?: JSONObject()
}
