/*
 * Returns a user's public key, serving it from publicKeyCache when present and otherwise fetching
 * it; a failed check throws.
 */
package com.quatetix.chat.data.api

suspend fun AuroraApi.getPublicKey(userId: Long): String {
    publicKeyCache[userId]?.let { return it }
    val resp = request("GET", "/api/keys/$userId", null, true)
    if (!checkSuccess(resp)) throw Exception("对方未设置密钥")
    val data = resp.optJSONObject("data")
    val key = data?.optString("public_key", "") ?: ""
    // Empty keys are never cached, so a later call for the same user asks the server again.
    if (key.isNotEmpty()) publicKeyCache[userId] = key
    return key
}
