/*
 * Loads one page of group chat messages and converts the data array into MessageInfo objects with
 * parseMessageList.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray

/**
 * 获取群聊消息
 * 端点: /api/messages/0/{groupId}
 */
suspend fun AuroraApi.getGroupMessages(groupId: Long, limit: Int, offset: Int): List<MessageInfo> {
    val resp = request("GET", "/api/messages/0/$groupId?limit=$limit&offset=$offset", auth = true)
    if (!checkSuccess(resp)) throw Exception("获取失败")
    // A missing data array becomes an empty array, so the parser still receives a value.
    val data = resp.optJSONArray("data") ?: JSONArray()
    return parseMessageList(data)
}
