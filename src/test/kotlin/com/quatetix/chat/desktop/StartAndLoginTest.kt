/*
 * Tests run the start and login paths of the desktop app against the fake server. One builds
 * MainWindow in a real ComposeWindow from a restored session and checks that the loading spinner
 * is drawn in the theme's primary color before the list arrives. Others cover email login
 * validation, the server's error text and saving the session; QR renewal after expiry and after a
 * failed create; polling that continues through status errors; and that a confirmed QR login is
 * stored when persist is true but not when the flag is absent.
 */
package com.quatetix.chat.desktop

import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.WindowState
import com.quatetix.chat.data.api.AuroraApi
import com.quatetix.chat.desktop.ui.SessionStore
import com.quatetix.chat.desktop.ui.theme.AuroraPrimary
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import javax.swing.SwingUtilities
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test

class StartAndLoginTest : ScreenTest() {

    @Test fun aRememberedSessionOpensStraightIntoTheThemedMainView() {
        signIn(); SessionStore.save()
        // Clearing the API globals leaves restore() as the only source of token and user id, so a
        // fetch of /api/conversations/1 shows the saved session was read.
        AuroraApi.authToken = null; AuroraApi.currentUserId = 0
        SessionStore.restore()
        val gate = CountDownLatch(1)
        // The fetch waits on the gate so the spinner stays on screen long enough to capture.
        server.on("GET", "/api/conversations/1") { gate.await(5, SECONDS); okJson(JSONArray().put(conv(2, "bob"))) }
        lateinit var win: ComposeWindow
        SwingUtilities.invokeAndWait { win = ComposeWindow() }
        // Exiting does nothing here; this test never ends the app.
        val app = object : ApplicationScope { override fun exitApplication() {} }
        rule.setContent { object : FrameWindowScope { override val window = win }.MainWindow(WindowState(), app) }

        // Finds the spinner through its progress-range semantics, since it has no text.
        val spinner = rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
        await { runCatching { spinner.assertExists() }.isSuccess }
        val img = spinner.captureToImage().toAwtImage()
        val primary = AuroraPrimary.toArgb()
        // Passes if any single pixel of the captured spinner equals AuroraPrimary's ARGB value
        // exactly.
        assertTrue((0 until img.width).any { x -> (0 until img.height).any { y -> img.getRGB(x, y) == primary } })
        gate.countDown()
        awaitText("bob")
        listOf("聊天", "我的", "退出").forEach { assertTrue(has(it), it) }
        SwingUtilities.invokeAndWait { win.dispose() }
    }

    @Test fun emailLoginChecksInputShowsTheServerMessageAndRemembersTheSession() {
        showApp()
        // Clicking with both fields empty must give the validation text before any request is
        // made.
        click("登  录"); awaitText("请输入邮箱和密码")
        // The first two text fields are taken as email and password, in that order.
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("alice@mail.example")
        fields[1].performTextInput("wrong")
        server.fail("POST", "/api/login", 401, "密码错误")
        click("登  录"); awaitText("密码错误")
        server.ok("POST", "/api/login") {
            JSONObject().put("id", 1).put("email", "alice@mail.example").put("username", "Alice").put("token", "tk1")
        }
        conversations(conv(2, "bob"))
        click("登  录"); awaitText("bob")
        // The server received the password as typed, and the successful login stored its token.
        assertEquals("wrong", server.last("/api/login").json.getString("password"))
        assertEquals("tk1", SessionStore.load()?.token)
    }

    @Test fun qrLoginRenewsAnExpiredCodeAndLogsInWithTheConfirmedSession() {
        var made = 0
        // Each create bumps made, so ids run s1, s2 and so on; made reaching 2 proves one renewal.
        server.ok("POST", "/api/qr-login/create") { made++; JSONObject().put("session_id", "s$made").put("qr_content", "aurora-login:s$made") }
        var status = JSONObject().put("status", "waiting")
        server.ok("GET", "/api/qr-login/status") { status }
        conversations(conv(2, "bob"), user = 7)
        showApp(); click("扫码登录")
        await { rule.onAllNodesWithContentDescription("登录二维码").fetchSemanticsNodes().isNotEmpty() }
        awaitText("请使用手机端「扫一扫」授权登录")
        // Switching the polled status to expired makes the UI show the refresh hint.
        status = JSONObject().put("status", "expired")
        awaitText("二维码已过期，点击二维码刷新")
        status = JSONObject().put("status", "scanned")
        // Clicking the expired code creates s2, and the next poll, with session_id=s2, reports
        // scanned.
        rule.onNodeWithContentDescription("登录二维码").performClick()
        awaitText("已扫码，请在手机上确认授权")
        assertEquals(2, made)
        assertEquals("session_id=s2", server.last("/api/qr-login/status").query)
        // The confirmation names user 7, so the list comes from /api/conversations/7 with the QR
        // token as bearer, and persist true saves the session.
        status = JSONObject().put("status", "confirmed").put("token", "qt").put("user_id", 7)
            .put("user_email", "bob@mail.example").put("persist", true)
        awaitText("bob")
        assertEquals("Bearer qt", server.last("/api/conversations/7").auth)
        assertEquals("qt", SessionStore.load()?.token)
    }

    @Test fun qrCodeCanBeRetriedAfterAFailedCreateKeepsPollingThroughErrorsAndANotRememberedLoginIsNotSaved() {
        // A failed create leads to the same expired hint, which serves as the retry path.
        server.fail("POST", "/api/qr-login/create", 500, "繁忙")
        showApp(); click("扫码登录")
        awaitText("二维码已过期，点击二维码刷新")
        server.ok("POST", "/api/qr-login/create") { JSONObject().put("session_id", "s9").put("qr_content", "aurora-login:s9") }
        server.fail("GET", "/api/qr-login/status", 500, "查询失败")
        // Clicking the node showing 加载中… retries the create, which now succeeds with s9.
        click("加载中…")
        // Three failed polls while the waiting hint still shows prove polling continues through
        // errors.
        await { calls("/api/qr-login/status") >= 3 }
        assertTrue(has("请使用手机端「扫一扫」授权登录"))
        conversations(conv(2, "bob"), user = 8)
        server.ok("GET", "/api/qr-login/status") { JSONObject().put("status", "confirmed").put("token", "qt8").put("user_id", 8) }
        awaitText("bob")
        assertEquals("qt8", AuroraApi.authToken)
        // The confirmation has no persist flag, so the token is used in memory but no session is
        // stored.
        assertNull(SessionStore.load())
    }
}
