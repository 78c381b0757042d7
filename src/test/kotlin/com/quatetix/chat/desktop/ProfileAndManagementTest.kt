/*
 * Tests the desktop profile panel and the developer-only management tab. The profile shows the
 * user fetched from the fake server, with dates and online time in a chosen unit. It saves trimmed
 * edits and shows a status line that clears after a delay, and Cancel restores the saved values.
 * The management tab lists the defense switches from the server and posts each toggle back.
 */
package com.quatetix.chat.desktop

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.quatetix.chat.data.api.AuroraApi
import com.quatetix.chat.desktop.ui.ProfilePanel
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import java.time.Instant
import java.time.ZoneId
import org.json.JSONObject
import org.junit.Test

class ProfileAndManagementTest : ScreenTest() {

    /**
     * Builds a user reply whose defaults are a created time of 1700049600 in seconds and 5400
     * seconds online, which is 1.5 hours.
     */
    private fun user(name: String, sig: String, created: Long = 1700049600, online: Long = 5400, qq: String = "12345") =
        JSONObject().put("id", 1).put("email", "alice@mail.example").put("username", name).put("signature", sig)
            .put("qq_number", qq).put("created_at", created).put("online_time_seconds", online)

    /**
     * Gives the local date of an epoch second in ISO form, as the panel is expected to show it.
     */
    private fun day(sec: Long) = Instant.ofEpochSecond(sec).atZone(ZoneId.systemDefault()).toLocalDate().toString()

    /**
     * Finds the text field whose current value is exactly this text.
     */
    private fun field(value: String) = rule.onNode(hasSetTextAction() and hasText(value))

    @Test fun profileShowsAccountDetailsSavesEditsAndCancelRestoresThem() {
        signIn(); conversations()
        var me = user("Alice", "hello")
        server.ok("GET", "/api/user/1") { me }
        // The handler replaces me with the posted name and signature, so the next fetch of the
        // profile returns the saved values.
        server.ok("POST", "/api/user/update") { me = user(it.json.getString("username"), it.json.getString("signature")); null }
        showApp(); click("我的")
        awaitText("alice@mail.example", "12345", day(1700049600), "1.5 小时")
        assertTrue(has("ID") && has("1"))

        field("Alice").performTextReplacement(" Alice2 ")
        field("hello").performTextReplacement("新签名")
        click("保存"); awaitText("已保存")
        // The name is sent trimmed, so " Alice2 " arrives as Alice2.
        assertEquals("Alice2", server.last("/api/user/update").json.getString("username"))
        assertEquals("新签名", me.getString("signature"))
        // The saved notice is still shown at 2000 ms and is gone by 2600 ms.
        rule.mainClock.advanceTimeBy(2000)
        assertTrue(has("已保存"))
        rule.mainClock.advanceTimeBy(600)
        assertFalse(has("已保存"))

        server.fail("POST", "/api/user/update", 400, "名字太长")
        field("Alice2").performTextReplacement("太长的名字")
        // A failed save shows the server's message after the failure prefix.
        click("保存"); awaitText("保存失败：名字太长")
        // Cancel puts back the last saved name, Alice2, in place of the unsaved text.
        click("取消")
        await { has("Alice2") && !has("太长的名字") }
        rule.mainClock.advanceTimeBy(2600)
        // The failure notice clears after the same delay.
        assertFalse(has("保存失败：名字太长"))
    }

    @Test fun profileDatesAcceptSecondsOrMillisecondsAndDurationsPickTheirUnit() {
        signIn()
        var me = JSONObject()
        server.ok("GET", "/api/user/1") { me }
        // Only the panel is shown, so no conversation list reply is needed.
        showApp { ProfilePanel() }
        // 1700049600000 is in milliseconds and gives the same day as 1700049600. 150 s shows as 2
        // 分钟, 3600 s as 1.0 小时 and 59 s as 59 秒.
        for ((u, expected) in listOf(
            user("a", "", created = 1700049600000, online = 150) to listOf(day(1700049600), "2 分钟"),
            user("b", "", created = 1599998400, online = 3600) to listOf(day(1599998400), "1.0 小时"),
            user("c", "", created = 1599998400, online = 59) to listOf("59 秒"),
        )) {
            me = u; round++
            awaitText(*expected.toTypedArray())
        }
        // A created time of 0, an online time of 0 and an empty QQ each show the placeholder —,
        // three in all.
        me = user("d", "", created = 0, online = 0, qq = ""); round++
        await { rule.onAllNodesWithText("—").fetchSemanticsNodes().size == 3 }
    }

    @Test fun onlyTheDeveloperAccountSeesDefenseSwitchesAndTogglingSendsTheChange() {
        signIn(); conversations()
        // There are two switches: rate_limit is off and has a description, while ip_ban is on and
        // has none.
        val table = JSONObject()
            .put("rate_limit", JSONObject().put("label", "限流").put("desc", "每分钟上限").put("enabled", false))
            .put("ip_ban", JSONObject().put("label", "封禁").put("enabled", true))
        server.ok("GET", "/api/dev/defense") { table }
        // Writes the posted value into the table and replies with the whole table.
        server.ok("POST", "/api/dev/defense") {
            table.getJSONObject(it.json.getString("key")).put("enabled", it.json.getBoolean("value")); table
        }
        showApp(); awaitText("我的")
        // An ordinary account sees no 管理 tab and no switches at all.
        assertFalse(has("管理"))
        assertTrue(rule.onAllNodes(isToggleable()).fetchSemanticsNodes().isEmpty())

        // Changing the signed-in email to the developer account and remounting the app reveals the
        // tab.
        AuroraApi.currentUserEmail = "developer@mail.example"; round++
        awaitText("管理"); click("管理"); awaitText("限流", "每分钟上限", "封禁")
        val switches = rule.onAllNodes(isToggleable())
        switches[0].assertIsOn()
        switches[1].assertIsOff().performClick()
        // There are two calls to the path: the first GET and the POST from the toggle.
        await { calls("/api/dev/defense") == 2 }
        val sent = server.last("/api/dev/defense").json
        // The click sends the key rate_limit with the value true.
        assertEquals("rate_limit" to true, sent.getString("key") to sent.getBoolean("value"))
        // The check is retried until the second switch shows as on.
        await { runCatching { switches[1].assertIsOn() }.isSuccess }
    }
}
