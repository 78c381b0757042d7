/*
 * Loads user avatar images, shrinks them and keeps the bitmaps in a bounded in-memory map keyed by
 * user id. A fetch first checks that map, then takes a per-user mutex and checks again. Inside the
 * mutex it reads bytes from LocalCache, or downloads them through AuroraApi and saves them to
 * LocalCache. It then decodes them on the IO dispatcher and stores the result. A shared
 * four-permit semaphore limits how many loads run at once, and cached gives a non-suspending
 * lookup.
 */
package com.quatetix.chat.desktop.ui

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import com.quatetix.chat.data.api.AuroraApi
import java.io.ByteArrayInputStream
import java.util.LinkedHashMap
import javax.imageio.ImageIO
import kotlinx.coroutines.sync.withLock

/** In-memory avatar cache shared across screens. Keyed by user id. */
object AvatarLoader {
    // Access-ordered LRU capped at 256 entries.
    private val cache = java.util.Collections.synchronizedMap(object : LinkedHashMap<Long, ImageBitmap>(64, 0.75f, true) {
        // Returning true after an insert evicts the least recently accessed entry, so at most 256
        // bitmaps are held; reads count as access.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Long, ImageBitmap>?): Boolean = size > 256
    })
    private val userLocks = java.util.concurrent.ConcurrentHashMap<Long, kotlinx.coroutines.sync.Mutex>()
    private val semaphore = kotlinx.coroutines.sync.Semaphore(4)

    fun cached(userId: Long): ImageBitmap? = cache[userId]

    suspend fun fetch(userId: Long): ImageBitmap? {
        cache[userId]?.let { return it }
        // One lock per user so an avatar is loaded once; the semaphore caps concurrent loads at 4.
        val mutex = userLocks.computeIfAbsent(userId) { kotlinx.coroutines.sync.Mutex() }
        return mutex.withLock {
            // A coroutine that waited on the mutex gets the bitmap the previous holder stored, so
            // no second load happens.
            cache[userId]?.let { return@withLock it }
            semaphore.acquire()
            try {
                val bytes = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                    LocalCache.loadAvatar(userId)
                        ?: AuroraApi.loadAvatarBytes(userId)?.also { LocalCache.saveAvatar(userId, it) }
                }
                val bmp = bytes?.let { data ->
                    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { decode(data) }
                }
                // Failed loads are not stored, so a later fetch tries again.
                if (bmp != null) cache[userId] = bmp
                bmp
            } finally {
                semaphore.release()
            }
        }
    }

    // Decodes and downscales so the longest side is at most 128 px; returns null on failure.
    private fun decode(bytes: ByteArray): ImageBitmap? = try {
        // ImageIO.read gives null for unreadable formats, which returns null here.
        val src = ImageIO.read(ByteArrayInputStream(bytes)) ?: return null
        val maxDim = 128
        val max = maxOf(src.width, src.height)
        if (max <= maxDim) src.toComposeImageBitmap() else {
            val scale = maxDim.toDouble() / max
            // For example, 512x256 gives scale 0.25 and a 128x64 result; maxOf(1, …) stops a very
            // thin side from becoming zero pixels.
            val nw = maxOf(1, (src.width * scale).toInt())
            val nh = maxOf(1, (src.height * scale).toInt())
            val out = java.awt.image.BufferedImage(nw, nh, java.awt.image.BufferedImage.TYPE_INT_ARGB)
            val g = out.createGraphics()
            g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR)
            g.drawImage(src, 0, 0, nw, nh, null)
            g.dispose()
            out.toComposeImageBitmap()
        }
    } catch (e: Throwable) { null }
}
