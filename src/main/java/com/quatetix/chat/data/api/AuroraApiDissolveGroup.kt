/*
 * Posts the group id to the dissolve endpoint and throws with the response's message if the check
 * fails.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun dissolveGroup(groupId: Long) {
    val body = JSONObject()
    body.put("group_id", groupId)
    val json = AuroraApi.request("POST", "/api/groups/dissolve", body, auth = true)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "解散失败"))
}
