/*
 * Uploads a file from an InputStream in the same three-part multipart format without holding the
 * file in memory. The text parts are built first so their byte length plus totalBytes can be
 * declared before the body is sent. The file is then copied in 64 KiB chunks with optional
 * progress callbacks, and the JSON reply is mapped to an ApiResult.
 */
package com.quatetix.chat.data.api

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlin.io.readText
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Streaming version for large files to avoid OOM.
 * Use setFixedLengthStreamingMode when totalBytes is known to avoid buffering the entire body.
 */
suspend fun AuroraApi.uploadCommunityFileStreaming(
    postId: Long,
    mimeType: String,
    fileName: String,
    totalBytes: Long,
    inputStream: InputStream,
    onProgress: ((Long, Long) -> Unit)?
): ApiResult<JSONObject> = withContext(Dispatchers.IO) {
    try {
        val boundary = "----Boundary7MA4YWxkTrZu0gW"
        val lineEnd = "\r\n"
        val postIdPart = "--$boundary$lineEnd" +
                "Content-Disposition: form-data; name=\"post_id\"$lineEnd$lineEnd" +
                "$postId$lineEnd"
        val resType = when {
            mimeType.startsWith("image/") -> "image"
            mimeType.startsWith("video/") -> "video"
            mimeType.startsWith("audio/") -> "audio"
            else -> "file"
        }
        val resTypePart = "--$boundary$lineEnd" +
                "Content-Disposition: form-data; name=\"resource_type\"$lineEnd$lineEnd" +
                "$resType$lineEnd"
        val fileHeaderPart = "--$boundary$lineEnd" +
                "Content-Disposition: form-data; name=\"file\"; filename=\"$fileName\"$lineEnd" +
                "Content-Type: $mimeType$lineEnd$lineEnd"
        // The CRLF that ends the file data is carried here, so this trailer both closes the file
        // part and ends the multipart body.
        val fileTrailerPart = "$lineEnd--$boundary--$lineEnd"

        // Lengths are counted in UTF-8 bytes, not characters, because a non-ASCII file name
        // encodes to more bytes than its length, and a wrong count breaks the fixed-length body.
        // If these parts encode to 300 bytes and totalBytes is 1,000,000, the declared length is
        // 1,000,300.
        val overhead = postIdPart.toByteArray(Charsets.UTF_8).size.toLong() +
                resTypePart.toByteArray(Charsets.UTF_8).size.toLong() +
                fileHeaderPart.toByteArray(Charsets.UTF_8).size.toLong() +
                fileTrailerPart.toByteArray(Charsets.UTF_8).size.toLong()
        // A zero or negative totalBytes means the size is unknown. It then adds nothing to the
        // length and selects chunked mode below.
        val fileDataLen = if (totalBytes > 0) totalBytes else 0L
        val totalBodyLength = overhead + fileDataLen

        val url = URL("${AuroraApi.serverUrl}/api/community/upload")
        val conn = url.openConnection() as HttpURLConnection
        AuroraApi.configureSSL(conn)
        conn.requestMethod = "POST"
        conn.doOutput = true
        // Enable streaming to avoid buffering entire body (prevents OOM)
        if (fileDataLen > 0) {
            // The streaming mode has to be set before conn.outputStream is opened.
            conn.setFixedLengthStreamingMode(totalBodyLength)
        } else {
            try {
                // Chunked mode is set through reflection with 64 KiB chunks. If that throws, the
                // exception is ignored and the request proceeds with no streaming mode set.
                val m = HttpURLConnection::class.java.getMethod("setChunkedStreamingMode", Int::class.javaPrimitiveType)
                m.invoke(conn, 64 * 1024)
            } catch (_: Exception) {}
        }
        conn.setRequestProperty("Authorization", "Bearer ${AuroraApi.authToken}")
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")

        val dos = DataOutputStream(conn.outputStream)

        dos.write(postIdPart.toByteArray(Charsets.UTF_8))
        dos.write(resTypePart.toByteArray(Charsets.UTF_8))
        dos.write(fileHeaderPart.toByteArray(Charsets.UTF_8))

        val buf = ByteArray(64 * 1024)
        var read: Int
        var sentTotal = 0L
        // A return of -1 from read ends the copy, and each pass writes only the bytes actually
        // read.
        while (inputStream.read(buf).also { read = it } != -1) {
            dos.write(buf, 0, read)
            sentTotal += read
            // Progress is reported only when the total is known, as (bytes sent so far,
            // totalBytes) after each chunk.
            if (onProgress != null && totalBytes > 0) {
                onProgress.invoke(sentTotal, totalBytes)
            }
        }

        dos.write(fileTrailerPart.toByteArray(Charsets.UTF_8))
        dos.flush()
        dos.close()

        val responseCode = conn.responseCode
        val stream = if (responseCode in 200..299) conn.inputStream else conn.errorStream
        val response = BufferedReader(InputStreamReader(stream, "utf-8")).use { it.readText() }
        val json = JSONObject(response)
        if (json.optInt("code", 500) == 200) {
            ApiResult(true, "上传成功", json.optJSONObject("data"))
        } else {
            ApiResult(false, json.optString("message", "上传失败"), null)
        }
    } catch (e: Exception) {
        AuroraApi.debugLog("Community", "Streaming upload error", e)
        ApiResult(false, "上传失败: ${e.localizedMessage ?: "网络错误"}", null)
    }
}
