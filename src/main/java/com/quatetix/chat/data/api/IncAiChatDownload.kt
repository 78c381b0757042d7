/*
 * Bumps the download count of an AI chat entry with an empty-body POST.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun incAiChatDownload(id: Long): JSONObject? {
    val json = AuroraApi.request("POST", "/api/ai_chat/inc_download/$id", JSONObject(), auth = true)
    // Success is not checked here, so a missing data object returns null.
    return json.optJSONObject("data")
}
