package com.quatetix.chat.desktop

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.quatetix.chat.desktop.PushClient.MIN_RECONNECT_DELAY
import com.quatetix.chat.desktop.ui.SessionStore
import java.net.SocketTimeoutException
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test

class PushTest : ScreenTest() {

    private fun since(t0: Long) = (System.nanoTime() - t0) / 1_000_000

    @Test fun pushAuthenticatesRefreshesListAndOpenChatOnNewMessagesAndReconnectsAfterADrop() {
        signIn(); SessionStore.save()
        var last = "旧消息"
        var msgs = JSONArray()
        server.ok("GET", "/api/conversations/1") { JSONArray().put(conv(2, "bob", last = last)) }
        server.ok("GET", "/api/messages/1/2") { msgs }
        pushPort().use { port ->
            showApp(); awaitText("旧消息")
            val s = port.accept()
            val auth = s.readJson()
            assertEquals(listOf("auth", 1L, "tok1"), listOf(auth.getString("type"), auth.getLong("user_id"), auth.getString("token")))
            click("bob"); await { calls("/api/messages/1/2") == 1 }
            last = "新消息"
            msgs = JSONArray().put(msg(20, 2, "推送来的"))
            s.send("""{"type":"connected"}""")
            s.send("""{"type":"new_message","data":{"from_user_id":2,"to_user_id":1}}""")
            awaitText("新消息", "推送来的")

            val dropped = System.nanoTime()
            s.close()
            port.accept().use { again ->
                val gap = since(dropped)
                assertTrue(gap in MIN_RECONNECT_DELAY - 100..MIN_RECONNECT_DELAY * 2 - 100, "reconnected after $gap ms")
                assertEquals("auth", again.readJson().getString("type"))
            }
        }
    }

    @Test fun eachFailedConnectWaitsTwiceAsLongAsTheOneBefore() {
        signIn(); SessionStore.save()
        val t0 = System.nanoTime()
        PushClient.start()
        Thread.sleep(MIN_RECONNECT_DELAY * 7 / 2)
        pushPort().use { port ->
            port.accept().close()
            val at = since(t0)
            assertTrue(at in MIN_RECONNECT_DELAY * 7 - 300..MIN_RECONNECT_DELAY * 7 + 600, "connected after $at ms")
        }
    }
}
