/*
 * Fetches the muted members of one group with an authenticated GET and returns the raw response
 * without checking it.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun groupMuteMembers(groupId: Long): JSONObject {
    return AuroraApi.request("GET", "/api/group/mute-members?group_id=$groupId", auth = true)
}
