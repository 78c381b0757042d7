package com.quatetix.chat.desktop.ui

/** 私聊隐私邀请卡片 */
data class PrivacyCardData(
    val type: String,
    val fromUsername: String = "",
    val fromUserId: Long = 0,
    val toUserId: Long = 0,
)
