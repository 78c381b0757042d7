/*
 * Posts a transfer of amount to a recipient as JSON, throwing the server message or a default on
 * failure, and returning the data object or an empty one.
 */
package com.quatetix.chat.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** 转账 */
suspend fun AuroraApi.transfer(toUserId: Long, realToUserId: Long, realToName: String, amount: Long): JSONObject = withContext(Dispatchers.IO) {
    val json = JSONObject()
    // Both ids and the name are passed through unchanged; no check here compares them or validates
    // the amount.
    json.put("to_user_id", toUserId)
    json.put("real_to_user_id", realToUserId)
    json.put("real_to_name", realToName)
    json.put("amount", amount)
    val resp = request("POST", "/api/transfer", json, true)
    if (!checkSuccess(resp)) throw Exception(resp.optString("message", "转账失败"))
    resp.optJSONObject("data") ?: JSONObject()
}
