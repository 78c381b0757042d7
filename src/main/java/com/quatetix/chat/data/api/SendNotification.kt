/*
 * Posts an admin notification with auth and returns the raw reply without checking success, so the
 * caller must inspect it.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray
import org.json.JSONObject

suspend fun sendNotification(ranges: List<Pair<Long,Long>>, scope: String, usernames: List<String>, title: String, content: String, extra: String): JSONObject {
    // Each (start, end) pair becomes a two-element array, so (10, 20) is sent as [10,20].
    val rangesArr = JSONArray().apply { for ((s,e) in ranges) put(JSONArray().apply { put(s); put(e) }) }
    val body = JSONObject().apply { put("scope", scope); put("usernames", JSONArray(usernames)); put("ranges", rangesArr); put("title", title); put("content", content); put("extra", extra) }
    return AuroraApi.request("POST", "/api/admin/notify", body, auth = true)
}
