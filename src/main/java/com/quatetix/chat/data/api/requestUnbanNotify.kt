/*
 * Posts an authenticated request with no body to the ban-notify endpoint on the IO dispatcher, and
 * throws the server message when checkSuccess rejects the response.
 */
package com.quatetix.chat.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 请求解除封禁
 */
suspend fun AuroraApi.requestUnbanNotify(): Unit = withContext(Dispatchers.IO) {
    val resp = request("POST", "/api/user/ban-notify", null, auth = true)
    if (!checkSuccess(resp)) throw Exception(resp.optString("message", "请求失败"))
}
