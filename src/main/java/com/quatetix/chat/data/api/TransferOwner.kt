/*
 * Asks the server to make newOwnerId the group's owner; it returns only Unit on success and throws
 * with the server message or a default otherwise.
 */
package com.quatetix.chat.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** 转让群主 */
suspend fun AuroraApi.transferOwner(groupId: Long, newOwnerId: Long) = withContext(Dispatchers.IO) {
    val json = JSONObject()
    json.put("group_id", groupId)
    json.put("new_owner_id", newOwnerId)
    val resp = request("POST", "/api/groups/transfer", json, true)
    if (!checkSuccess(resp)) throw Exception(resp.optString("message", "转让失败"))
}
