/*
 * Asks the server, with auth, to remove a user from a group and optionally block them; it returns
 * Unit and throws the server message when checkSuccess rejects the reply.
 */
package com.quatetix.chat.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** 移除成员 */
internal suspend fun AuroraApi.removeGroupMember(groupId: Long, userId: Long, blockUser: Boolean = false) = withContext(Dispatchers.IO) {
    val body = JSONObject().apply {
        put("group_id", groupId)
        put("user_id", userId)
        put("block_user", blockUser)
    }
    val json = request("POST", "/api/groups/remove-member", body, true)
    if (!checkSuccess(json)) throw Exception(json.optString("message", "操作失败"))
}
