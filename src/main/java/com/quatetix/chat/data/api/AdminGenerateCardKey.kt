/*
 * Builds a card key generation request whose optional fields depend on the reward type and card
 * type, then returns the response's data object.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

/** 生成卡密 */
internal suspend fun adminGenerateCardKey(category: String, durationMinutes: Int, cardType: String, rewardType: String, tokenAmount: Long, memberLevel: Int, bindUserId: Long): JSONObject {
    val body = JSONObject().apply {
        put("category", category)
        put("duration_minutes", durationMinutes)
        put("card_type", cardType)
        put("reward_type", rewardType)
        // Only the amount that matches rewardType is sent: "token" adds token_amount and drops
        // memberLevel, "member" adds member_level, and any other reward type sends neither.
        if (rewardType == "token") put("token_amount", tokenAmount)
        if (rewardType == "member") put("member_level", memberLevel)
        // bind_user_id is sent only for "personal" cards, so any other card type ignores
        // bindUserId.
        if (cardType == "personal") put("bind_user_id", bindUserId)
    }
    val json = AuroraApi.request("POST", "/api/admin/card-keys/generate", body, true)
    // There is no success check here, so a missing data object returns an empty JSONObject.
    return json.optJSONObject("data") ?: JSONObject()
}
