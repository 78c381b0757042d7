/*
 * Fetches one group's info by its internal id, returning the response's data object and throwing
 * when it is missing.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun AuroraApi.getGroupInfo(internalGroupId: Long): JSONObject {
    val resp = request("GET", "/api/groups/info/$internalGroupId", auth = true)
    if (!checkSuccess(resp)) throw Exception("获取群信息失败")
    return resp.optJSONObject("data") ?: throw Exception("数据为空")
}
