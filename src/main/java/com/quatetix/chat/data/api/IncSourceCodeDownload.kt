/*
 * Increments the download count of a shared source code item, with the item id placed in the path.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

// 源码分享 下载 → POST /api/source_code/inc_download/{id}
suspend fun incSourceCodeDownload(id: Long): JSONObject? {
    val json = AuroraApi.request("POST", "/api/source_code/inc_download/$id", JSONObject(), auth = true)
    // Null means no data object came back; a failed response does not throw.
    return json.optJSONObject("data")
}
