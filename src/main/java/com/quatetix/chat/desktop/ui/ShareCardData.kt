package com.quatetix.chat.desktop.ui

// ────────────── 分享卡片数据 ──────────────

data class ShareCardData(
    val title: String,
    val preview: String,
    val username: String,
    val postId: Long,
    val shareType: String = "帖子",
    val targetType: String = "post",
)
