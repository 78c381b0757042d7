/*
 * Sends a member renewal for the given level and duration, returning the raw response unchecked.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun memberRenew(level: Int, duration: Int): JSONObject {
    val body = JSONObject().apply { put("level", level); put("duration", duration) }
    return AuroraApi.request("POST", "/api/member/renew", body, auth = true)
}
