/*
 * Fetches one message's info object by its id, throwing when the check fails or when data is
 * missing.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun AuroraApi.getMessageInfo(messageId: Long): JSONObject {
    val resp = request("GET", "/api/messages/info/$messageId", auth = true)
    if (!checkSuccess(resp)) throw Exception("获取失败")
    return resp.optJSONObject("data") ?: throw Exception("数据为空")
}
