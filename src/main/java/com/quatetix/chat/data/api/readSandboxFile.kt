/*
 * Reads a file from a sandbox project through an authenticated GET and returns the reply's data
 * object.
 */
package com.quatetix.chat.data.api

import java.net.URLEncoder
import org.json.JSONObject

/** Sandbox file reading */
suspend fun AuroraApi.readSandboxFile(path: String, projectId: Long): JSONObject {
    // Encodes the path so separators and spaces survive the query string, e.g. "src/a b.txt"
    // becomes "src%2Fa+b.txt".
    val encodedPath = URLEncoder.encode(path, "UTF-8")
    val resp = AuroraApi.request("GET", "/api/sandbox/files/read?project_id=$projectId&path=$encodedPath", auth = true)
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "读取失败"))
    // A missing data object gives an empty JSONObject, not an error.
    return resp.optJSONObject("data") ?: JSONObject()
}
