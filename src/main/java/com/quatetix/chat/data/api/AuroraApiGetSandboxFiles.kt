/*
 * Lists sandbox files under a path for one project, returning the data object or an empty one, and
 * throwing on failure.
 */
package com.quatetix.chat.data.api

import java.net.URLEncoder

import org.json.JSONObject

suspend fun AuroraApi.getSandboxFiles(projectId: Long, path: String): JSONObject {
    // The path is URL-encoded so slashes, spaces or ampersands in it cannot break the query
    // string.
    val encodedPath = URLEncoder.encode(path, "UTF-8")
    val resp = request("GET", "/api/sandbox/files/list?project_id=$projectId&path=$encodedPath", null, true)
    if (!checkSuccess(resp)) throw Exception(resp.optString("message", "获取失败"))
    return resp.optJSONObject("data") ?: JSONObject()
}
