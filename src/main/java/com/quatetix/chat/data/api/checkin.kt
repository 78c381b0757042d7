/*
 * Posts an activity check-in, returning the raw response without a success check.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun AuroraApi.checkin(): JSONObject {
    return request("POST", "/api/activity/checkin")
}
