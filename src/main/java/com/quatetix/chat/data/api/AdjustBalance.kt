/*
 * Builds a balance-adjustment request that carries the scope, usernames, ranges, operation, amount
 * and reason, and sends it through an authenticated POST. The response JSON is returned without a
 * success check, so the caller has to read the outcome itself.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray
import org.json.JSONObject

suspend fun adjustBalance(
    ranges: List<Pair<Long, Long>>,
    usernames: List<String>,
    scope: String,
    op: String,
    amount: Long,
    reason: String
): JSONObject {
    // Each range is sent as a two-element [start, end] array
    val rangesArr = JSONArray()
    for ((s, e) in ranges) rangesArr.put(JSONArray().apply { put(s); put(e) })
    val namesArr = JSONArray()
    // For example, ranges [(1, 5), (10, 12)] become [[1,5],[10,12]]. Both lists are always sent,
    // even when one is empty.
    for (u in usernames) namesArr.put(u)
    val body = JSONObject().apply {
        put("scope", scope)
        put("usernames", namesArr)
        put("ranges", rangesArr)
        put("op", op)
        put("amount", amount)
        put("reason", reason)
    }
    return AuroraApi.request("POST", "/api/admin/balance/adjust", body, auth = true)
}
