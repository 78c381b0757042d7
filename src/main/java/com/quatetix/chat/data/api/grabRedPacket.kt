/*
 * Claims a red packet by posting its id and returns the response's data object, or an empty
 * object.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/**
 * 领取/抢红包
 * API: POST /api/redpacket/grab
 */
suspend fun grabRedPacket(packetId: Long): JSONObject {
    val json = JSONObject()
    json.put("packet_id", packetId)
    val resp = AuroraApi.request("POST", "/api/redpacket/grab", json, auth = true)
    // A failed claim throws the server's message, or a fixed fallback text.
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "领取失败"))
    return resp.optJSONObject("data") ?: JSONObject()
}
