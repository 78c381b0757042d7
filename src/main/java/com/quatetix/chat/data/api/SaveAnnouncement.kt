/*
 * Submits the announcement fields and its enabled flag in one admin request, throwing on a
 * non-success reply.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

internal suspend fun saveAnnouncement(title: String, content: String, source: String, date: String, supplement: String, enabled: Boolean) {
    val json = AuroraApi.request("POST", "/api/admin/announcement/save", JSONObject().apply {
        // Every field is always sent, even when it is an empty string, and the body carries no
        // identifier.
        put("title", title); put("content", content); put("source", source); put("date", date); put("supplement", supplement); put("enabled", enabled)
    }, auth = true)
    if (!AuroraApi.checkSuccess(json)) throw Exception(json.optString("message", "保存失败"))
}
