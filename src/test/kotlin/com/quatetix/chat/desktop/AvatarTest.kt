/*
 * Tests avatars on the desktop screen. An avatar comes from memory, the disk cache or the server;
 * a user with none shows an initial letter, and the official group shows the app icon. A second
 * test checks that loaded images are scaled down so that their longer side is at most 128 pixels
 * and are never enlarged.
 */
package com.quatetix.chat.desktop

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import com.quatetix.chat.desktop.ui.AvatarLoader
import com.quatetix.chat.desktop.ui.LocalCache
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.Test

class AvatarTest : ScreenTest() {

    /**
     * True when a single node carries both this text and this content description.
     */
    private fun pictured(name: String, desc: String = name) =
        rule.onAllNodes(hasText(name) and hasContentDescription(desc)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Gives the width and height as a pair, or null when there is no bitmap.
     */
    private fun ImageBitmap?.size() = this?.let { it.width to it.height }

    @Test fun avatarsComeFromMemoryDiskOrServerElseALetterAndTheOfficialGroupShowsTheAppIcon() {
        signIn()
        server.bytes("GET", "/api/avatar/31", 200, png(256, 128))
        LocalCache.saveAvatar(32, png(40, 40))
        // Id 31 has only a server image, 32 only a disk copy, 33 neither, and -1001 is the
        // official group.
        conversations(conv(31, "srv"), conv(32, "disk"), conv(33, "nobody"), conv(-1001, "官方群"))
        showApp()
        await { pictured("srv") && pictured("disk") }
        awaitText("N")
        assertTrue(pictured("官方群", "Aurora Chat"))
        // The 256×128 server image is halved to 128×64, and its bytes are also written to the disk
        // cache.
        assertEquals(128 to 64, AvatarLoader.cached(31).size())
        assertNotNull(LocalCache.loadAvatar(31))

        // The disk is cleared and the server now answers 404, yet the avatars still show after
        // switching tabs. They therefore come from memory: 31 was fetched from the server once in
        // all, and 32 never.
        LocalCache.clearAll()
        server.bytes("GET", "/api/avatar/31", 404, ByteArray(0))
        click("我的"); click("聊天")
        await { pictured("srv") && pictured("disk") }
        assertEquals(1, calls("/api/avatar/31"))
        assertEquals(0, calls("/api/avatar/32"))
    }

    @Test fun avatarsShrinkSoTheLongestSideIs128AndAreNeverEnlarged() = runBlocking {
        LocalCache.saveAvatar(41, png(300, 600))
        LocalCache.saveAvatar(42, png(1000, 3))
        LocalCache.saveAvatar(43, png(100, 50))
        LocalCache.saveAvatar(44, "not an image".toByteArray())
        // 300×600 is scaled by 128/600 to 64×128, and 1000×3 is scaled to 128×0.384, which comes
        // out as 1. 100×50 is already within 128, so it stays as it is.
        assertEquals(64 to 128, AvatarLoader.fetch(41).size())
        assertEquals(128 to 1, AvatarLoader.fetch(42).size())
        assertEquals(100 to 50, AvatarLoader.fetch(43).size())
        // Bytes that are not an image give null and put nothing in the memory cache.
        assertNull(AvatarLoader.fetch(44))
        assertNull(AvatarLoader.cached(44))
    }
}
