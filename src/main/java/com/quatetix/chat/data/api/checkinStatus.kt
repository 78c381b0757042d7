/*
 * Reads the check-in status, returning the raw response as is.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun AuroraApi.checkinStatus(): JSONObject {
    return request("GET", "/api/activity/checkin/status")
}
