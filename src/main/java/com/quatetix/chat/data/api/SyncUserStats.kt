/*
 * Sends the user's online seconds and word count as a JSON POST, returning nothing and throwing
 * with the server message or a default on failure.
 */
package com.quatetix.chat.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** 同步用户统计数据到服务器 */
suspend fun AuroraApi.syncUserStats(onlineTimeSeconds: Long, wordCount: Long) = withContext(Dispatchers.IO) {
    val json = JSONObject()
    json.put("online_time_seconds", onlineTimeSeconds)
    json.put("word_count", wordCount)
    val resp = request("POST", "/api/user/stats", json, true)
    if (!checkSuccess(resp)) throw Exception(resp.optString("message", "同步失败"))
}
