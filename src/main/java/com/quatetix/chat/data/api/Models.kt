/*
 * Plain immutable data classes that carry server responses between the API layer and the screens,
 * with no logic of their own. The parse helpers in AuroraApi build several of them from JSON and
 * supply defaults for absent keys. Any field without a default must be given explicitly by whoever
 * constructs the object.
 */
package com.quatetix.chat.data.api

/**
 * isRevoked is an integer flag, and the chat panel treats any nonzero value as revoked. The panel
 * passes createdAt to formatTime for display.
 */
data class MessageInfo(
    val id: Long,
    val fromUserId: Long,
    val toUserId: Long,
    val content: String,
    val createdAt: Long,
    val fromUserName: String = "",
    val wornBadge: Int = 0,
    val isRevoked: Int = 0,
    val isSystemNotice: Boolean = false,
    val replyToText: String = "",
    val replyToSender: String = "",
    val replyToId: Long = 0,
    val mediaType: String = "",
    val mediaUrl: String = "",
    val flashDuration: Int = 0,
    val targetName: String = "",
)

/**
 * parseUserList fills only id, email, username, qqNumber, createdAt, signature, onlineTimeSeconds
 * and wornBadge. The other fields stay at their defaults.
 */
data class UserInfo(
    val id: Long,
    val email: String,
    val username: String,
    val qqNumber: String = "",
    val createdAt: Long = 0,
    val updatedAt: Long = 0,
    val hideEmail: Int = 0,
    val hideQQ: Int = 0,
    val signature: String = "",
    val onlineTimeSeconds: Long = 0,
    val wordCount: Long = 0,
    val wornBadge: Int = 0,
    val emailVerified: Boolean = false,
)

data class ConversationInfo(
    val id: Long,
    val username: String,
    val email: String,
    val lastMessage: String,
    val lastTime: Long,
)

/**
 * login builds this without needsProfileCompletion, so that field stays false. login then copies
 * the other fields into the session state.
 */
data class LoginResponse(
    val id: Long,
    val email: String,
    val username: String,
    val signature: String,
    val token: String,
    val emailVerified: Boolean,
    val needsProfileCompletion: Boolean = false,
    val qqNumber: String = "",
)

data class CommentInfo(
    val id: Long,
    val userId: Long,
    val username: String,
    val content: String,
    val createdAt: Long,
    val parentId: Long,
    val replyCount: Int,
)

data class CommentListResponse(val comments: List<CommentInfo>, val total: Int)

data class CommunityActivity(
    val id: Long,
    val userId: Long,
    val username: String,
    val actionType: String,
    val targetType: String,
    val targetId: Long,
    val targetTitle: String,
    val commentContent: String,
    val createdAt: Long,
)

/**
 * parseCommunityPost defaults postType to "post", both counts to 0 and liked to false.
 */
data class CommunityPost(
    val id: Long,
    val userId: Long,
    val username: String,
    val title: String,
    val content: String,
    val createdAt: Long,
    val postType: String,
    val likeCount: Int,
    val commentCount: Int,
    val liked: Boolean,
)

data class PostListItem(
    val id: Long,
    val userId: Long,
    val username: String,
    val title: String,
    val content: String,
    val createdAt: Long,
    val postType: String,
    val resTypes: String,
    val resCount: Int = 0,
    val firstResourceUrl: String = "",
)

data class PostListResponse(val posts: List<PostListItem>, val total: Int, val page: Int, val limit: Int)

data class ServerInfo(
    val id: Long,
    val ownerUserId: Long,
    val ownerUsername: String,
    val name: String,
    val domain: String,
    val serverUrl: String,
    val createdAt: Long,
    val status: String,
)

data class ServerFileInfo(
    val id: Long,
    val fileName: String,
    val fileSize: Long,
    val mimeType: String,
    val isDir: Boolean,
    val parentId: Long?,
    val createdAt: Long,
    val updatedAt: Long,
    val downloadUrl: String,
)

data class BreadcrumbItem(val id: Long, val name: String)

data class FriendRequestInfo(
    val id: Long,
    val fromUserId: Long,
    val fromUsername: String,
    val greeting: String,
    val status: String,
    val createdAt: Long,
)
