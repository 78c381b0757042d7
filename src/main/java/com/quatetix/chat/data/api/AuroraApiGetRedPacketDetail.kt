/*
 * Fetches one red packet's detail by id; failure throws with the server message, and missing data
 * gives an empty object.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun AuroraApi.getRedPacketDetail(packetId: Long): JSONObject {
    val resp = request("GET", "/api/redpacket/detail?id=$packetId", null, true)
    if (!checkSuccess(resp)) throw Exception(resp.optString("message", "获取失败"))
    return resp.optJSONObject("data") ?: JSONObject()
}
