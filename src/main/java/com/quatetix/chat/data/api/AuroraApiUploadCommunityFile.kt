/*
 * Sends an in-memory file to the community upload endpoint as a multipart/form-data POST with
 * three parts: the post id, a resource type derived from the MIME type, and the file bytes. The
 * JSON reply becomes an ApiResult, and any exception becomes a failed result rather than
 * propagating.
 */
package com.quatetix.chat.data.api

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlin.io.readText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Post a file resource to a community post using manual HttpURLConnection (multipart).
 */
suspend fun AuroraApi.uploadCommunityFile(
    postId: Long,
    mimeType: String,
    fileName: String,
    fileBytes: ByteArray
): ApiResult<JSONObject> = withContext(Dispatchers.IO) {
    try {
        val url = URL("${AuroraApi.serverUrl}/api/community/upload")
        val conn = url.openConnection() as HttpURLConnection
        AuroraApi.configureSSL(conn)
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Authorization", "Bearer ${AuroraApi.authToken}")
        val boundary = "----Boundary7MA4YWxkTrZu0gW"
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")

        // Multipart framing needs CRLF line ends, and each part's header block ends with an empty
        // line before its value.
        val lineEnd = "\r\n"
        val dos = DataOutputStream(conn.outputStream)

        // post_id
        dos.writeBytes("--$boundary$lineEnd")
        dos.writeBytes("Content-Disposition: form-data; name=\"post_id\"$lineEnd$lineEnd")
        dos.writeBytes("$postId$lineEnd")

        // resource_type inference
        val resType = when {
            // Only the top-level MIME type is checked, so "image/png" gives "image" and
            // "application/pdf" falls through to "file".
            mimeType.startsWith("image/") -> "image"
            mimeType.startsWith("video/") -> "video"
            mimeType.startsWith("audio/") -> "audio"
            else -> "file"
        }
        dos.writeBytes("--$boundary$lineEnd")
        dos.writeBytes("Content-Disposition: form-data; name=\"resource_type\"$lineEnd$lineEnd")
        dos.writeBytes("$resType$lineEnd")

        // file
        dos.writeBytes("--$boundary$lineEnd")
        // This line is written as UTF-8 bytes because writeBytes keeps only the low byte of each
        // char, which would corrupt a non-ASCII file name.
        dos.write("Content-Disposition: form-data; name=\"file\"; filename=\"$fileName\"$lineEnd".toByteArray(Charsets.UTF_8))
        dos.writeBytes("Content-Type: $mimeType$lineEnd$lineEnd")
        dos.write(fileBytes)
        dos.writeBytes("$lineEnd")

        dos.writeBytes("--$boundary--$lineEnd")
        dos.flush()
        dos.close()

        val responseCode = conn.responseCode
        // Non-2xx replies are read from errorStream so the server's JSON message can still be
        // returned.
        val stream = if (responseCode in 200..299) conn.inputStream else conn.errorStream
        val response = BufferedReader(InputStreamReader(stream, "utf-8")).use { it.readText() }
        val json = JSONObject(response)
        // Success depends on the JSON code field, not the HTTP status. A missing code defaults to
        // 500 and counts as a failure.
        if (json.optInt("code", 500) == 200) {
            ApiResult(true, "上传成功", json.optJSONObject("data"))
        } else {
            ApiResult(false, json.optString("message", "上传失败"), null)
        }
    } catch (e: Exception) {
        AuroraApi.debugLog("Community", "Upload error", e)
        ApiResult(false, "上传失败: ${e.localizedMessage ?: "网络错误"}", null)
    }
}
