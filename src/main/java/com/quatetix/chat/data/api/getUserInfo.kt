/*
 * Loads one user's profile and builds a UserInfo from its data object. When that user is the
 * current one, it also updates AuroraApi.currentUserEmailVerified so the cached flag matches the
 * server.
 */
package com.quatetix.chat.data.api

/**
 * 获取用户信息
 * API: GET /api/user/:userId
 */
suspend fun AuroraApi.getUserInfo(userId: Long): UserInfo {
    val resp = AuroraApi.request("GET", "/api/user/$userId", auth = true)
    if (!AuroraApi.checkSuccess(resp)) throw Exception(resp.optString("message", "获取失败"))
    // Fields inside the data object have defaults, but a missing data object throws, since no
    // UserInfo can be built from it.
    val d = resp.optJSONObject("data") ?: throw Exception("数据为空")
    val userInfo = UserInfo(
        id = d.optLong("id"),
        email = d.optString("email"),
        username = d.optString("username"),
        qqNumber = d.optString("qq_number", ""),
        createdAt = d.optLong("created_at"),
        updatedAt = d.optLong("updated_at"),
        hideEmail = d.optInt("hide_email", 0),
        hideQQ = d.optInt("hide_qq", 0),
        signature = d.optString("signature", ""),
        onlineTimeSeconds = d.optLong("online_time_seconds", 0),
        wordCount = d.optLong("word_count", 0),
        wornBadge = d.optInt("worn_badge", 0),
        emailVerified = d.optBoolean("email_verified", false)
    )
    // 若是当前用户本人，同步缓存的邮箱验证状态
    if (userInfo.id == AuroraApi.currentUserId) {
        AuroraApi.currentUserEmailVerified = userInfo.emailVerified
    }
    return userInfo
}
