/*
 * Redeems an activation code through an authenticated POST and returns the reply's data object.
 * Along with the code it sends the device fingerprint, device info, emulator flag and install age
 * in seconds.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/** Redeem activation code */
suspend fun AuroraApi.redeemActivationCode(
    code: String,
    deviceFingerprint: String,
    deviceInfo: String,
    isEmulator: Boolean,
    appInstallSeconds: Long
): JSONObject {
    val body = JSONObject().apply {
        put("code", code)
        put("device_fingerprint", deviceFingerprint)
        put("device_info", deviceInfo)
        put("is_emulator", isEmulator)
        put("app_install_seconds", appInstallSeconds)
    }
    val resp = AuroraApi.request("POST", "/api/activity/redeem-code", body, auth = true) as JSONObject
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "兑换失败"))
    // If the data object is missing, an empty JSONObject is returned, so callers must check for
    // the fields they need.
    return resp.optJSONObject("data") ?: JSONObject()
}
