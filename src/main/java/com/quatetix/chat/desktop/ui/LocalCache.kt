/*
 * Caches per-conversation message lists as JSON arrays, and avatar images as raw bytes, in
 * subfolders of .aurora_chat in the user's home folder. Every accessor rebuilds its folder path
 * and creates the folder if it is missing, so calls can come in any order, even after clearAll.
 * Reads and writes run inside runCatching, so I/O and parse errors never reach callers. Loads fall
 * back to an empty list or null, and failed saves are silently dropped.
 */
package com.quatetix.chat.desktop.ui

import com.quatetix.chat.data.api.MessageInfo
import java.io.File
import kotlin.io.readBytes
import kotlin.io.readText
import kotlin.io.writeBytes
import kotlin.io.writeText
import org.json.JSONArray
import org.json.JSONObject

object LocalCache {
    private fun baseDir(): File = File(System.getProperty("user.home"), ".aurora_chat").apply {
        if (!exists()) mkdirs()
    }
    private fun messagesDir(): File = File(baseDir(), "messages").apply {
        if (!exists()) mkdirs()
    }
    private fun avatarsDir(): File = File(baseDir(), "avatars").apply {
        if (!exists()) mkdirs()
    }

    /**
     * There is one file per viewer and conversation: myId 7 with conversation 42 gives 7_42.json.
     * Different accounts on one machine therefore keep separate histories.
     */
    private fun messagesFile(myId: Long, conversationId: Long): File =
        File(messagesDir(), "${myId}_${conversationId}.json")

    fun loadMessages(myId: Long, conversationId: Long): List<MessageInfo> {
        val f = messagesFile(myId, conversationId)
        if (!f.exists() || f.length() == 0L) return emptyList()
        // One malformed entry fails the whole parse and returns an empty list, not a partial one.
        // Fields missing from a record take the defaults given below.
        return runCatching {
            val arr = JSONArray(f.readText())
            buildList(arr.length()) {
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    add(
                        MessageInfo(
                            id = o.optLong("id"),
                            fromUserId = o.optLong("fromUserId"),
                            toUserId = o.optLong("toUserId"),
                            content = o.optString("content", ""),
                            createdAt = o.optLong("createdAt"),
                            fromUserName = o.optString("fromUserName", ""),
                            wornBadge = o.optInt("wornBadge", 0),
                            isRevoked = o.optInt("isRevoked", 0),
                            isSystemNotice = o.optBoolean("isSystemNotice", false),
                            replyToText = o.optString("replyToText", ""),
                            replyToSender = o.optString("replyToSender", ""),
                            replyToId = o.optLong("replyToId"),
                            mediaType = o.optString("mediaType", ""),
                            mediaUrl = o.optString("mediaUrl", ""),
                            flashDuration = o.optInt("flashDuration", 0),
                            targetName = o.optString("targetName", ""),
                        )
                    )
                }
            }
        }.getOrElse { emptyList() }
    }

    /**
     * Overwrites the file with exactly the given list, so callers must pass the full history they
     * want kept. The keys written here must match the ones read in loadMessages.
     */
    fun saveMessages(myId: Long, conversationId: Long, messages: List<MessageInfo>) {
        runCatching {
            val arr = JSONArray()
            for (m in messages) {
                val o = JSONObject()
                o.put("id", m.id)
                o.put("fromUserId", m.fromUserId)
                o.put("toUserId", m.toUserId)
                o.put("content", m.content)
                o.put("createdAt", m.createdAt)
                o.put("fromUserName", m.fromUserName)
                o.put("wornBadge", m.wornBadge)
                o.put("isRevoked", m.isRevoked)
                o.put("isSystemNotice", m.isSystemNotice)
                o.put("replyToText", m.replyToText)
                o.put("replyToSender", m.replyToSender)
                o.put("replyToId", m.replyToId)
                o.put("mediaType", m.mediaType)
                o.put("mediaUrl", m.mediaUrl)
                o.put("flashDuration", m.flashDuration)
                o.put("targetName", m.targetName)
                arr.put(o)
            }
            messagesFile(myId, conversationId).writeText(arr.toString())
        }
    }

    fun loadAvatar(userId: Long): ByteArray? {
        // Avatars are keyed only by user id, with no file extension.
        val f = File(avatarsDir(), userId.toString())
        if (!f.exists() || f.length() == 0L) return null
        return runCatching { f.readBytes() }.getOrNull()
    }

    fun saveAvatar(userId: Long, bytes: ByteArray) {
        runCatching {
            File(avatarsDir(), userId.toString()).writeBytes(bytes)
        }
    }

    /**
     * Deletes the files inside messages and avatars but keeps both folders and chat_prefs.json. If
     * listFiles returns null, that folder is left as it is.
     */
    fun clearAll() {
        runCatching {
            messagesDir().listFiles()?.forEach { it.delete() }
            avatarsDir().listFiles()?.forEach { it.delete() }
        }
    }
}
