package com.quatetix.chat.data.api

import org.json.JSONObject

/** 获取卡密列表 */
suspend fun adminListCardKeys(category: String): JSONObject {
    // An empty category omits the query parameter; a given one is URL-encoded.
    val url = if (category.isEmpty()) "/api/admin/card-keys/list" else "/api/admin/card-keys/list?category=${java.net.URLEncoder.encode(category, "UTF-8")}"
    val resp = AuroraApi.request("GET", url, auth = true)
    return resp.optJSONObject("data") ?: JSONObject()
}
