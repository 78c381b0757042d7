/*
 * Tests drive the desktop push client against a local socket from pushPort(), while ScreenTest's
 * fake HTTP server answers the REST calls the push triggers. The first test checks the auth frame,
 * then that a new_message push reloads the conversation list and the open chat without losing a
 * typed draft, then that a dropped socket is redialed after the minimum backoff. The other tests
 * time the doubling retry delay while nothing listens, and check that a start before any saved
 * session, and a stop/start restart, still end with a single live connection.
 */
package com.quatetix.chat.desktop

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.quatetix.chat.desktop.PushClient.MIN_RECONNECT_DELAY
import com.quatetix.chat.desktop.ui.SessionStore
import java.net.SocketTimeoutException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test

class PushTest : ScreenTest() {

    /**
     * Milliseconds elapsed since a System.nanoTime reading; integer division truncates, so
     * 1_999_999 ns counts as 1 ms.
     */
    private fun since(t0: Long) = (System.nanoTime() - t0) / 1_000_000

    @Test fun pushAuthenticatesRefreshesListAndOpenChatOnNewMessagesAndReconnectsAfterADrop() {
        signIn(); SessionStore.save()
        var last = "旧消息"
        var msgs = JSONArray()
        val held = CountDownLatch(1)
        server.ok("GET", "/api/conversations/1") {
            // Only the fetch made after the push sees 新消息, and it blocks on the latch for up to
            // five seconds, so the draft can be checked while the reload is still pending.
            if (last == "新消息") held.await(5, SECONDS)
            JSONArray().put(conv(2, "bob", last = last))
        }
        server.ok("GET", "/api/messages/1/2") { msgs }
        pushPort().use { port ->
            showApp(); awaitText("旧消息")
            val s = port.accept()
            val auth = s.readJson()
            assertEquals(listOf("auth", 1L, "tok1"), listOf(auth.getString("type"), auth.getLong("user_id"), auth.getString("token")))
            // Waiting for the single messages fetch ensures the chat is open before the draft is
            // typed into the last text field.
            click("bob"); await { calls("/api/messages/1/2") == 1 }
            rule.onAllNodes(hasSetTextAction()).onLast().performTextInput("草稿")
            last = "新消息"
            msgs = JSONArray().put(msg(20, 2, "推送来的"))
            s.send("""{"type":"connected"}""")
            s.send("""{"type":"new_message","data":{"from_user_id":2,"to_user_id":1}}""")
            // A count of 2 means the push caused a second list fetch, which is now held at the
            // latch.
            await { calls("/api/conversations/1") == 2 }
            rule.waitForIdle()
            assertTrue(has("草稿"), "the open chat keeps its draft while the list reloads")
            held.countDown()
            awaitText("新消息", "推送来的")

            val dropped = System.nanoTime()
            s.close()
            port.accept().use { again ->
                val gap = since(dropped)
                // With the minimum delay as d, the gap must fall in d-100..2d-100 ms; for a d of
                // 1000 that accepts 900 to 1900 ms.
                assertTrue(gap in MIN_RECONNECT_DELAY - 100..MIN_RECONNECT_DELAY * 2 - 100, "reconnected after $gap ms")
                assertEquals("auth", again.readJson().getString("type"))
            }
        }
    }

    @Test fun eachFailedConnectWaitsTwiceAsLongAsTheOneBefore() {
        signIn(); SessionStore.save()
        val t0 = System.nanoTime()
        PushClient.start()
        // With no listener, attempts fail at 0, d, 3d and 7d as the wait doubles; the port opens
        // at 3.5d, so the first success is expected near 7d.
        Thread.sleep(MIN_RECONNECT_DELAY * 7 / 2)
        pushPort().use { port ->
            port.accept().close()
            val at = since(t0)
            assertTrue(at in MIN_RECONNECT_DELAY * 7 - 300..MIN_RECONNECT_DELAY * 7 + 600, "connected after $at ms")
        }
    }

    @Test fun aStartBeforeAnyStoredSessionDoesNotBlockTheNextAndARestartKeepsOneConnection() {
        // Signs in without saving, so the first start finds no stored session.
        signIn()
        pushPort().use { port ->
            PushClient.start()
            // Gives the first start time to see the empty store before the session is saved and
            // the second start must still connect.
            Thread.sleep(300)
            SessionStore.save()
            PushClient.start()
            port.accept().use { assertEquals("auth", it.readJson().getString("type")) }
            // The dropped connection's thread now waits out its backoff while push restarts.
            Thread.sleep(300)
            PushClient.stop(); PushClient.start()
            port.accept().use { again ->
                assertEquals("auth", again.readJson().getString("type"))
                // No further connection may arrive within 2.5 s, so the dropped connection's
                // backoff thread must not dial in beside the restarted one.
                port.soTimeout = 2500
                assertFailsWith<SocketTimeoutException> { port.accept() }
            }
        }
    }
}
