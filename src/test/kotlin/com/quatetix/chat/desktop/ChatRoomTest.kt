/*
 * Drives a single chat session through the desktop app. Cached messages show until the server's
 * list replaces them, and text is sent both by the button and by ChatInputController. Hovering a
 * message shows its date, the context menu copies or recalls, and a group chat sends with the
 * group's negative id as the recipient.
 */
package com.quatetix.chat.desktop

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performTextInput
import com.quatetix.chat.data.api.MessageInfo
import com.quatetix.chat.desktop.ui.ChatInputController
import com.quatetix.chat.desktop.ui.LocalCache
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.time.LocalDate
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test

class ChatRoomTest : ScreenTest() {

    /**
     * Returns the bodies of every send call so far, in the order they were made.
     */
    private fun sent() = server.calls.filter { it.path == "/api/messages/send" }.map { it.json }

    @Test fun chatRoomShowsCacheThenServerSendsCopiesRecallsAndTalksToGroups() {
        signIn()
        val day = LocalDate.now().minusDays(5)
        // Going five days back puts the label in the MM/dd date form, rather than a clock time or
        // 昨天.
        val at = day.atTime(10, 0).atZone(java.time.ZoneId.systemDefault()).toEpochSecond()
        LocalCache.saveMessages(1, 2, listOf(MessageInfo(1, 2, 1, "缓存消息", at)))
        conversations(conv(2, "bob"), conv(-1005, "学习群"))
        val gate = CountDownLatch(1)
        var recalled = 0
        // The reply waits on the gate, so the cached message can be seen before the server's list
        // arrives; recalled is read when the reply is built.
        server.on("GET", "/api/messages/1/2") {
            gate.await(5, SECONDS)
            okJson(JSONArray().put(msg(10, 2, "你好啊", at)).put(msg(11, 1, "我的消息", at, recalled)))
        }
        server.ok("POST", "/api/messages/send") { JSONObject().put("message_id", 12) }
        // Sets the flag that the message list reply above reads for message 11.
        server.ok("POST", "/api/messages/recall") { recalled = 1; null }
        server.ok("GET", "/api/messages/0/5") { JSONArray().put(msg(30, 9, "群消息", at)) }
        showApp(); awaitText("bob")

        click("bob"); awaitText("缓存消息")
        gate.countDown(); awaitText("你好啊")
        // Once the server's list arrives the cached message is gone, so the list replaces the
        // cache rather than merging with it.
        assertFalse(has("缓存消息"))

        val input = rule.onAllNodes(hasSetTextAction()).onLast()
        input.performTextInput("第一条"); click("发送")
        // The whitespace-only input is not sent, so only 第一条 and 第二条 arrive.
        input.performTextInput("   "); click("发送")
        input.performTextInput("第二条")
        // trySend runs on the UI thread and must report that it sent the typed text.
        assertTrue(rule.runOnIdle { ChatInputController.trySend() })
        await { sent().size == 2 }
        assertEquals(listOf("第一条", "第二条"), sent().map { it.getString("content") })
        // A direct chat with bob sends his user id, 2, as to_user_id.
        assertEquals(2, sent()[0].getLong("to_user_id"))

        rule.onNodeWithText("你好啊").performMouseInput { moveTo(center) }
        // Hovering the message shows its day in the MM/dd form.
        awaitText("%02d/%02d".format(day.monthValue, day.dayOfMonth))
        rightClick("你好啊")
        // Bob's message offers no recall entry; only the user's own message does.
        assertFalse(has("撤回"))
        click("复制")
        // Copy puts the message text on the system clipboard.
        assertEquals("你好啊", Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor))

        rightClick("我的消息"); click("撤回")
        awaitText("消息已撤回")
        // The recall request names message 11.
        assertEquals(11, server.last("/api/messages/recall").json.getLong("message_id"))

        click("学习群"); awaitText("群消息")
        rule.onAllNodes(hasSetTextAction()).onLast().performTextInput("大家好")
        click("发送")
        await { sent().size == 3 }
        // In the group chat the recipient is the group's negative id, -1005.
        assertEquals(-1005, sent()[2].getLong("to_user_id"))
    }
}
