/*
 * Toggles a like on a post by id; unlike similar calls, a successful reply without a data object
 * is thrown as an error instead of giving an empty result.
 */
package com.quatetix.chat.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun AuroraApi.toggleLike(postId: Long): JSONObject = withContext(Dispatchers.IO) {
    val json = JSONObject()
    json.put("post_id", postId)
    val resp = request("POST", "/api/community/like/toggle", json, true)
    if (!checkSuccess(resp)) throw Exception(resp.optString("message", "操作失败"))
    resp.optJSONObject("data") ?: throw Exception("数据为空")
}
