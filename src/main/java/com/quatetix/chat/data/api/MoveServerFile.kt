/*
 * Moves a server file under a new parent, or to no parent when the id is null, and throws with the
 * server's message on failure.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun moveServerFile(fileId: Long, targetParentId: Long?) {
    val body = JSONObject().apply {
        put("file_id", fileId)
        // A null parent is sent as an explicit JSON null, so the key is always present; putting a
        // plain null would remove the key instead.
        if (targetParentId != null) put("target_parent_id", targetParentId)
        else put("target_parent_id", JSONObject.NULL)
    }
    val resp = AuroraApi.request("POST", "/api/server/files/move", body, auth = true)
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "移动失败"))
}
