/*
 * Loads one page of direct message history between two users and maps each JSON item into a
 * MessageInfo by hand. Every field uses an opt getter with a default, so a missing key gives zero
 * or an empty string rather than an exception.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray

/**
 * 获取单聊消息历史
 * @param limit 每页数量
 * @param offset 偏移量
 */
suspend fun AuroraApi.getMessages(userId1: Long, userId2: Long, limit: Int, offset: Int): List<MessageInfo> {
    // Both user ids go into the path in the order given, and limit and offset are sent as query
    // parameters.
    val resp = request("GET", "/api/messages/$userId1/$userId2?limit=$limit&offset=$offset", auth = true)
    if (!checkSuccess(resp)) throw Exception("获取失败")
    val data = resp.optJSONArray("data") ?: JSONArray()
    return data.let { arr ->
        val list = mutableListOf<MessageInfo>()
        for (i in 0 until arr.length()) {
            // Unlike the opt getters, getJSONObject throws if an element is not a JSON object.
            val item = arr.getJSONObject(i)
            // The sender name comes from the username key and the recipient name from
            // to_user_name, and flags such as is_revoked stay as ints.
            list.add(
                MessageInfo(
                    id = item.optLong("id"),
                    fromUserId = item.optLong("from_user_id"),
                    toUserId = item.optLong("to_user_id"),
                    content = item.optString("content", ""),
                    createdAt = item.optLong("created_at"),
                    fromUserName = item.optString("username", ""),
                    wornBadge = item.optInt("worn_badge", 0),
                    isRevoked = item.optInt("is_revoked", 0),
                    replyToText = item.optString("reply_to_text", ""),
                    replyToSender = item.optString("reply_to_sender", ""),
                    replyToId = item.optLong("reply_to_id", 0),
                    mediaType = item.optString("media_type", ""),
                    mediaUrl = item.optString("media_url", ""),
                    flashDuration = item.optInt("flash_duration", 0),
                    targetName = item.optString("to_user_name", "")
                )
            )
        }
        list
    }
}
