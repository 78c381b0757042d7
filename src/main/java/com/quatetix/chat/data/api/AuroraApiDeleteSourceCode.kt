/*
 * Posts the share id to the source-code delete endpoint and throws with the response's message on
 * failure.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun deleteSourceCode(shareId: Long) {
    val body = JSONObject()
    body.put("share_id", shareId)
    val json = AuroraApi.request("POST", "/api/source_code/delete", body, auth = true)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "删除失败"))
}
