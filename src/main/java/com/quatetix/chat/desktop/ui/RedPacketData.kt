package com.quatetix.chat.desktop.ui

// ────────────── 红包 ──────────────

data class RedPacketData(
    val packetId: Long,
    val fromUserId: Long,
    val fromName: String,
    val total: Long,
    val count: Int,
    val greeting: String,
    val createdAt: Long,
    val expireAt: Long,
)
