/*
 * Keeps the login session in a JSON file in the user's home directory and moves it to and from
 * AuroraApi's static fields. save writes those fields out, restore copies them back, load returns
 * them as a Session without touching AuroraApi, and clear deletes the file. runCatching absorbs
 * failures instead of throwing them.
 */
package com.quatetix.chat.desktop.ui

import com.quatetix.chat.data.api.AuroraApi
import java.io.File
import org.json.JSONObject

object SessionStore {

    data class Session(
        val token: String,
        val userId: Long,
        val email: String,
        val name: String,
    )

    /**
     * Recomputed on every access, creating the .aurora_chat folder when absent so save always has
     * a parent directory.
     */
    private val file: File get() {
        val dir = File(System.getProperty("user.home"), ".aurora_chat")
        if (!dir.exists()) dir.mkdirs()
        return File(dir, "session.json")
    }

    /**
     * 从磁盘还原 token 到 AuroraApi；token 为空或读取失败时不做任何改动。
     */
    fun restore() {
        val f = file
        if (!f.exists()) return
        runCatching {
            val obj = JSONObject(f.readText())
            val token = obj.optString("token", "")
            if (token.isBlank()) return@runCatching
            AuroraApi.authToken = token
            // Missing userId, email or name fall back to 0L and empty strings.
            AuroraApi.currentUserId = obj.optLong("userId", 0L)
            AuroraApi.currentUserEmail = obj.optString("email", "")
            AuroraApi.currentUserName = obj.optString("name", "")
        }
    }

    fun load(): Session? {
        val f = file
        if (!f.exists()) return null
        return runCatching {
            val obj = JSONObject(f.readText())
            val token = obj.optString("token", "")
            if (token.isBlank()) return@runCatching null
            Session(
                token = token,
                userId = obj.optLong("userId", 0L),
                email = obj.optString("email", ""),
                name = obj.optString("name", ""),
            )
        }.getOrNull()
    }

    fun save() {
        runCatching {
            // Without a token nothing is written, so any existing file keeps its old contents.
            val token = AuroraApi.authToken ?: return@runCatching
            val obj = JSONObject().apply {
                put("token", token)
                put("userId", AuroraApi.currentUserId)
                put("email", AuroraApi.currentUserEmail)
                put("name", AuroraApi.currentUserName)
            }
            file.writeText(obj.toString())
        }
    }

    fun clear() {
        runCatching { file.delete() }
    }
}
