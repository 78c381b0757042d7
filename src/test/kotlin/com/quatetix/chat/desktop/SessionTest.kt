/*
 * Tests cover the announcement dialog and both logout paths through the rendered app and the fake
 * server. The announcement test checks that ticking the toggle before closing stores today's date
 * in ChatPrefs, that a later round neither shows nor refetches the announcement, and that a stored
 * date of yesterday brings it back. The logout test checks that a plain logout clears the saved
 * session and token but keeps cached data, while clearing data deletes cached messages and avatars
 * behind a progress text that stays until the work is done.
 */
package com.quatetix.chat.desktop

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import com.quatetix.chat.data.api.AuroraApi
import com.quatetix.chat.data.api.MessageInfo
import com.quatetix.chat.desktop.ui.ChatPrefs
import com.quatetix.chat.desktop.ui.LocalCache
import com.quatetix.chat.desktop.ui.SessionStore
import java.time.LocalDate
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Test

class SessionTest : ScreenTest() {

    @Test fun anEnabledAnnouncementShowsOnceAndCanBeHiddenForTheRestOfTheDay() {
        signIn(); conversations(conv(2, "bob"))
        server.ok("GET", "/api/announcement/active") {
            JSONObject().put("title", "维护通知").put("content", "今晚停机").put("source", "Aurora 团队").put("enabled", true)
        }
        showApp()
        awaitText("维护通知", "今晚停机", "来源：Aurora 团队")
        // onNode demands exactly one match, so this ticks the single toggleable node; that tick is
        // what makes closing record the hidden date.
        rule.onNode(isToggleable()).performClick()
        click("关闭")
        await { !has("维护通知") }
        assertEquals(LocalDate.now().toString(), ChatPrefs.announcementHiddenDate())

        // Once the list is back after round changes, the announcement stays hidden and its
        // endpoint was called only on the first showing.
        round++; awaitText("bob")
        assertFalse(has("维护通知"))
        assertEquals(1, calls("/api/announcement/active"))

        // A hidden date of yesterday no longer equals today, so the next round shows the
        // announcement again.
        ChatPrefs.saveAnnouncementHiddenDate(LocalDate.now().minusDays(1).toString())
        round++; awaitText("维护通知")
    }

    @Test fun logoutReturnsToLoginAndClearingDataAlsoDeletesCachedMessagesAndAvatars() {
        signIn(); SessionStore.save(); conversations(conv(2, "bob"))
        LocalCache.saveMessages(1, 2, listOf(MessageInfo(1, 2, 1, "hi", 0)))
        LocalCache.saveAvatar(2, png(8, 8))
        showApp(); awaitText("bob")
        click("退出"); awaitText("确定要退出当前账号吗？")
        rule.onNode(hasText("退出登录") and hasClickAction()).performClick()
        awaitText("欢迎回来")
        assertNull(SessionStore.load())
        assertNull(AuroraApi.authToken)
        // A plain logout leaves the one cached message in place.
        assertEquals(1, LocalCache.loadMessages(1, 2).size)

        signIn(); round++; awaitText("bob")
        click("退出"); awaitText("确定要退出当前账号吗？")
        val release = CountDownLatch(1)
        // Dispatchers.IO allows max(64, cores) threads by default; blocking that many means any
        // cleanup launched on it must wait for release.
        val ioThreads = maxOf(64, Runtime.getRuntime().availableProcessors())
        val busy = CountDownLatch(ioThreads)
        repeat(ioThreads) { CoroutineScope(Dispatchers.IO).launch { busy.countDown(); release.await() } }
        assertTrue(busy.await(5, SECONDS))
        click("清除数据并退出")
        awaitText("正在清理中…")
        // While the pool is blocked, the progress text shows and the cache is untouched, so the
        // screen waits for the cleanup rather than finishing early.
        assertEquals(1, LocalCache.loadMessages(1, 2).size)
        release.countDown()
        awaitText("欢迎回来")
        assertFalse(has("正在清理中…"))
        assertTrue(LocalCache.loadMessages(1, 2).isEmpty())
        assertNull(LocalCache.loadAvatar(2))
    }
}
