/*
 * Fetches the member status with auth and returns the response without checking for success.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun memberStatus(): JSONObject {
    return AuroraApi.request("GET", "/api/member/status", auth = true)
}
