/*
 * Posts the file id to the server-file delete endpoint and throws with the response's message on
 * failure.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun deleteServerFile(fileId: Long) {
    val body = JSONObject()
    body.put("file_id", fileId)
    val json = AuroraApi.request("POST", "/api/server/files/delete", body, auth = true)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "删除失败"))
}
