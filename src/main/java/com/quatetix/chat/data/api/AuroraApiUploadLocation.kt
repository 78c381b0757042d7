/*
 * Posts latitude, longitude and an address as JSON via request, throwing an Exception with the
 * server's message when checkSuccess fails.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun AuroraApi.uploadLocation(lat: Double, lng: Double, address: String) {
    val body = JSONObject()
    body.put("lat", lat)
    body.put("lng", lng)
    body.put("address", address)
    val res = request("POST", "/api/location/upload", body, true)
    if (!checkSuccess(res)) throw Exception(res.optString("message", "上报失败"))
}
