/*
 * Asks the server whether the current user is a platform admin.
 */
package com.quatetix.chat.data.api

suspend fun isPlatformAdmin(): Boolean {
    val json = AuroraApi.request("GET", "/api/user/is-platform-admin", auth = true)
    // A missing data object or is_admin field yields false.
    return json.optJSONObject("data")?.optBoolean("is_admin", false) ?: false
}
