/*
 * Fetches one page of the admin group list, filtered by keyword.
 */
package com.quatetix.chat.data.api

import java.net.URLEncoder
import org.json.JSONObject

/** 群聊管理列表 */
suspend fun adminListGroups(page: Int, limit: Int, keyword: String): JSONObject {
    // The keyword is always URL-encoded and sent, even when it is empty.
    val resp = AuroraApi.request("GET", "/api/admin/groups?page=$page&limit=$limit&keyword=${URLEncoder.encode(keyword, "UTF-8")}", auth = true)
    return resp.optJSONObject("data") ?: JSONObject()
}
