/*
 * Searches the user's server-side files by keyword with an authenticated GET and maps each JSON
 * entry under data.files to a ServerFileInfo. A response that is not a success throws with the
 * server's message.
 */
package com.quatetix.chat.data.api

import java.net.URLEncoder
import org.json.JSONArray

internal suspend fun searchServerFiles(keyword: String): List<ServerFileInfo> {
    val encoded = URLEncoder.encode(keyword, "utf-8")
    val resp = AuroraApi.request("GET", "/api/server/files/search?q=$encoded", auth = true)
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "搜索失败"))
    val data = resp.optJSONObject("data")
    val arr = data?.optJSONArray("files") ?: JSONArray()
    return (0 until arr.length()).map { i ->
        val o = arr.getJSONObject(i)
        ServerFileInfo(
            id = o.optLong("id"),
            fileName = o.optString("file_name", ""),
            fileSize = o.optLong("file_size", 0),
            mimeType = o.optString("mime_type", ""),
            isDir = o.optBoolean("is_dir", false),
            parentId = if (o.has("parent_id") && !o.isNull("parent_id")) o.optLong("parent_id", -1L) else null,
            createdAt = o.optLong("created_at", 0),
            updatedAt = o.optLong("updated_at", 0),
            downloadUrl = o.optString("download_url", "")
        )
    }
}
