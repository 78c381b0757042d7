/*
 * Renames a server file with an authenticated POST and returns the reply's data object, or an
 * empty JSONObject when the reply has none, so callers never receive null.
 */
package com.quatetix.chat.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** 重命名服务器文件 */
internal suspend fun AuroraApi.renameServerFile(fileId: Long, newName: String): JSONObject = withContext(Dispatchers.IO) {
    val body = JSONObject().apply {
        put("file_id", fileId)
        put("new_name", newName)
    }
    val json = request("POST", "/api/server/files/rename", body, true)
    if (!checkSuccess(json)) throw Exception(json.optString("message", "重命名失败"))
    json.optJSONObject("data") ?: JSONObject()
}
