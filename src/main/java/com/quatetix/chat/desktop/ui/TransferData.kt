/*
 * Holds a transfer's sender and recipient ids and names, plus its amount.
 */
package com.quatetix.chat.desktop.ui

data class TransferData(
    val fromUserId: Long,
    val fromName: String,
    val toUserId: Long,
    val toName: String,
    val amount: Long,
)
