package com.quatetix.chat.desktop.ui

/** 会话列表项。 */
data class ConversationItem(
  val id: Long,
  val name: String,
  val lastMessage: String,
  val time: String,
  val unread: Int,
  val avatarUserId: Long = 0,
  val isOfficialGroup: Boolean = false,
  val pinned: Boolean = false,
  val remark: String = "",
)
