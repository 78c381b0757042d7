/*
 * Uploads one chat file as a multipart/form-data POST over a raw HttpURLConnection on the IO
 * dispatcher, instead of going through request(). The body holds a single part named file, and the
 * reply is parsed as JSON whose code field must be 200. Every failure, including network errors
 * and unparseable replies, comes back as an unsuccessful ApiResult instead of an exception.
 */
package com.quatetix.chat.data.api

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * 上传聊天媒体文件 - multipart/form-data
 */
suspend fun AuroraApi.uploadChatMedia(
    fileName: String,
    mimeType: String,
    fileBytes: ByteArray,
): ApiResult<JSONObject> = withContext(Dispatchers.IO) {
    try {
        val url = URL("$serverUrl/api/messages/upload-media")
        val conn = url.openConnection() as HttpURLConnection

        configureSSL(conn)
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.doInput = true
        conn.useCaches = false
        conn.connectTimeout = 60000
        conn.readTimeout = 60000
        conn.setRequestProperty("Authorization", "Bearer $authToken")

        // The boundary carries the current time in milliseconds; it must not occur inside
        // fileBytes, or the server would end the part early.
        val boundary = "----AuroraChatBoundary${System.currentTimeMillis()}"
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
        conn.setRequestProperty("Connection", "Keep-Alive")

        DataOutputStream(conn.outputStream).use { dos ->
            val lineEnd = "\r\n"

            dos.writeBytes("--$boundary$lineEnd")
            // This header line is encoded as UTF-8 because writeBytes keeps only the low byte of
            // each char, which would garble non-ASCII file names.
            dos.write("Content-Disposition: form-data; name=\"file\"; filename=\"$fileName\"$lineEnd".toByteArray(Charsets.UTF_8))
            dos.writeBytes("Content-Type: $mimeType$lineEnd")
            dos.writeBytes(lineEnd)

            dos.write(fileBytes)
            dos.writeBytes(lineEnd)

            // End boundary
            dos.writeBytes("--$boundary--$lineEnd")
            dos.flush()
        }

        val code = conn.responseCode
        // Status codes outside 2xx are read from errorStream so the server's error body can still
        // be parsed below.
        val responseStream = if (code in 200..299) {
            conn.inputStream
        } else {
            conn.errorStream
        }

        val responseText = BufferedReader(InputStreamReader(responseStream, "utf-8")).use { it.readText() }

        try {
            val json = JSONObject(responseText)
            // Success is judged by the JSON code field, which defaults to 500 when absent, not by
            // the HTTP status.
            if (json.optInt("code", 500) == 200) {
                ApiResult(true, "上传成功", json.optJSONObject("data"))
            } else {
                ApiResult(false, json.optString("message", "上传失败: $responseText"))
            }
        } catch (e: Exception) {
            // A reply that is not valid JSON keeps its raw text in the message.
            ApiResult(false, "服务器响应格式错误: $responseText")
        }
    } catch (e: Exception) {
        ApiResult(false, "上传失败: ${e.message}")
    }
}
