/*
 * Tests the desktop conversation list. A failed load shows its error. Each row is named by its
 * remark, its username, or its email when the username is empty. Pinned rows move up and are
 * saved, search filters the rows, and each remark edit posts the full remark map to the server. A
 * further test checks how formatTime turns seconds or milliseconds into a clock time, 昨天 or a
 * date.
 */
package com.quatetix.chat.desktop

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.quatetix.chat.desktop.ui.ChatPrefs
import com.quatetix.chat.desktop.ui.SessionStore
import com.quatetix.chat.desktop.ui.formatTime
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test

class ConversationTest : ScreenTest() {

    /**
     * Returns every settings save the app has posted, in order.
     */
    private fun saves() = server.calls.filter { it.method == "POST" && it.path == "/api/settings" }

    /**
     * Reads the remarks of the latest save as a map from conversation id to remark name.
     */
    private fun remarksSent() = saves().last().json.getJSONArray("remarks")
        .let { a -> (0 until a.length()).associate { a.getJSONObject(it).getLong("conversation_id") to a.getJSONObject(it).getString("remark_name") } }

    @Test fun conversationListNamesPinsSearchesAndSyncsRemarks() {
        signIn()
        server.on("GET", "/api/conversations/1", 503) { """{"code":503,"message":"维护中"}""" }
        showApp()
        // A 503 shows the load error with the status prefix, together with the empty-list text.
        awaitText("加载失败：[HTTP 503] 维护中", "暂无会话")

        val now = System.currentTimeMillis() / 1000
        // bob's time is now, carol has no username so her email stands in, and dave has a last
        // message but no time; a row with no last message shows 暂无消息.
        conversations(conv(2, "bob", time = now), conv(3, "", "carol@mail.example", "在吗"), conv(4, "dave", last = "hi"))
        // The server's remarks come after the list, so they rename a row already shown.
        val listShown = CountDownLatch(1)
        server.ok("GET", "/api/settings") {
            listShown.await(5, SECONDS)
            JSONObject().put("remarks", JSONArray().put(JSONObject().put("conversation_id", 2).put("remark_name", "老板")))
        }
        server.ok("POST", "/api/settings")
        // Bumping round remounts the app, so it loads again with the new replies.
        round++
        awaitText("bob"); listShown.countDown()
        // bob's last_time of now is shown as an HH:mm clock time in the local zone.
        val clock = DateTimeFormatter.ofPattern("HH:mm").format(Instant.ofEpochSecond(now).atZone(ZoneId.systemDefault()))
        awaitText("老板", "carol@mail.example", "暂无消息", clock)
        // After the reload the old error text is gone.
        assertFalse(has("加载失败：[HTTP 503] 维护中"))

        rightClick("dave"); click("置顶")
        // Pinning dave moves it above the remarked bob and stores id 4 in chat_prefs.json.
        await { top("dave") < top("老板") }
        assertTrue(File(dataDir, "chat_prefs.json").readText().contains("\"pinned\":[4]"))

        // The first text field on screen is the search box.
        val search = rule.onAllNodes(hasSetTextAction())[0]
        search.performTextInput("在吗")
        // Searching for carol's last message, 在吗, keeps her row and hides bob.
        await { !has("老板") && has("carol@mail.example") }
        search.performTextReplacement("zzz"); awaitText("未找到相关会话")
        search.performTextClearance(); awaitText("老板")

        // The 暂无备注 menu entry opens the remark editor, whose field is the last text field on
        // screen.
        rightClick("carol@mail.example"); click("暂无备注")
        rule.onAllNodes(hasSetTextAction()).onLast().performTextInput("小卡")
        click("确定"); awaitText("小卡")
        await { saves().size == 1 }
        // The save carries the full map: the server's remark for 2 together with the new one for
        // 3.
        assertEquals(mapOf(2L to "老板", 3L to "小卡"), remarksSent())

        rightClick("小卡"); click("暂无备注")
        // Clearing the remark drops id 3 from the posted map, and carol's row falls back to her
        // email.
        rule.onAllNodes(hasSetTextAction()).onLast().performTextClearance()
        click("确定"); awaitText("carol@mail.example")
        await { saves().size == 2 }
        assertEquals(mapOf(2L to "老板"), remarksSent())
    }

    @Test fun savedPinsSortFirstInServerOrderAndANewPinJoinsBehindThem() {
        signIn()
        // Pins 5, 4 and 99 are saved, and 99 has no conversation.
        ChatPrefs.savePinned(listOf(5L, 4L, 99L))
        conversations(conv(2, "Bob"), conv(3, "Cat"), conv(4, "Dan"), conv(5, "Eve"))
        showApp(); awaitText("Eve")
        val names = listOf("Bob", "Cat", "Dan", "Eve")
        // Pinned rows come first in server order, Dan then Eve, rather than in saved order, and
        // the unpinned rows follow.
        assertEquals(listOf("Dan", "Eve", "Bob", "Cat"), names.sortedBy { top(it) })
        rightClick("Cat"); click("置顶")
        // A new pin goes in behind the pinned rows already there.
        await { names.sortedBy { top(it) } == listOf("Dan", "Eve", "Cat", "Bob") }
    }

    @Test fun formatTimeShowsClockTimeYesterdayOrDateForSecondsAndMilliseconds() {
        val today = LocalDate.now()
        fun at(d: LocalDate) = d.atTime(9, 5).atZone(ZoneId.systemDefault()).toEpochSecond()
        val older = today.minusDays(2)
        // 09:05 today reads as a clock time whether the value is in seconds or milliseconds.
        assertEquals("09:05", formatTime(at(today)))
        assertEquals("09:05", formatTime(at(today) * 1000))
        // Yesterday reads as 昨天; two days back reads as MM/dd.
        assertEquals("昨天", formatTime(at(today.minusDays(1)) * 1000))
        assertEquals("%02d/%02d".format(older.monthValue, older.dayOfMonth), formatTime(at(older)))
        // Zero and negative values give an empty string.
        assertEquals("", formatTime(0))
        assertEquals("", formatTime(-1))
    }
}
