package com.quatetix.chat.data.api

import org.json.JSONObject

/** 获取卡密列表 */
suspend fun adminListCardKeys(category: String): JSONObject {
    // An empty category omits the query parameter; category is inserted unencoded.
    val url = if (category.isEmpty()) "/api/admin/card-keys/list" else "/api/admin/card-keys/list?category=$category"
    val resp = AuroraApi.request("GET", url, auth = true)
    return resp.optJSONObject("data") ?: JSONObject()
}
