/*
 * Fetches the folder path for the breadcrumb and maps each entry to a BreadcrumbItem of id and
 * name.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray

suspend fun AuroraApi.getFolderBreadcrumb(folderId: Long?): List<BreadcrumbItem> {
    // A null folderId asks for the root folder by sending the literal value root.
    val path = if (folderId != null) {
        "/api/server/files/breadcrumb?folder_id=$folderId"
    } else {
        "/api/server/files/breadcrumb?folder_id=root"
    }
    val json = request("GET", path, auth = true)
    if (!checkSuccess(json)) throw Exception(json.optString("message", "查询失败"))
    val data = json.optJSONObject("data")
    // Missing data or path yields an empty breadcrumb rather than an error.
    val arr = data?.optJSONArray("path") ?: JSONArray()
    return (0 until arr.length()).map { i ->
        val o = arr.getJSONObject(i)
        BreadcrumbItem(id = o.optLong("id"), name = o.optString("name", ""))
    }
}
