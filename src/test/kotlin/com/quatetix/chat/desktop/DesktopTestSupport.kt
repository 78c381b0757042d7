/*
 * Holds the shared setup for the desktop screen tests. Helpers build the JSON that the fake server
 * returns and reset the session, the saved prefs and the data folder. ScreenTest wraps the compose
 * rule with lookups by text. It resets state and starts a FakeServer before each test, then closes
 * the server and resets again afterwards. Tests call signIn and register replies before showApp.
 */
package com.quatetix.chat.desktop

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.rightClick
import com.quatetix.chat.FakeServer
import com.quatetix.chat.data.api.AuroraApi
import com.quatetix.chat.desktop.ui.App
import com.quatetix.chat.desktop.ui.ChatPrefs
import com.quatetix.chat.desktop.ui.theme.AuroraDesktopTheme
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Rule

/**
 * This is a getter, so user.home is read again each time the path is used.
 */
val dataDir get() = File(System.getProperty("user.home"), ".aurora_chat")

/** Signed out, no push thread, empty prefs and no ~/.aurora_chat. */
fun resetDesktop() {
    PushClient.stop()
    // Any thread still running code from a class whose name starts with PushClient's name is
    // interrupted, which includes its nested and lambda classes.
    Thread.getAllStackTraces().filter { (_, st) -> st.any { it.className.startsWith(PushClient::class.java.name) } }
        .keys.forEach { it.interrupt() }
    AuroraApi.authToken = null
    AuroraApi.currentUserId = 0
    AuroraApi.currentUserEmail = ""
    AuroraApi.currentUserName = ""
    AuroraApi.currentUserSignature = ""
    AuroraApi.currentUserQQ = ""
    ChatPrefs.savePinned(emptySet())
    ChatPrefs.saveRemarksMap(emptyMap())
    ChatPrefs.saveAnnouncementHiddenDate("")
    dataDir.deleteRecursively()
}

/**
 * Returns a blank RGB image of the given size, encoded as PNG bytes.
 */
fun png(w: Int, h: Int): ByteArray =
    ByteArrayOutputStream().also { ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

/**
 * Wraps data in the code 200 success envelope, for handlers that write the raw reply text
 * themselves.
 */
fun okJson(data: Any) = JSONObject().put("code", 200).put("message", "ok").put("data", data).toString()

/**
 * Builds one conversation row with the server's field names; a time of 0 formats as an empty
 * label.
 */
fun conv(id: Long, name: String, email: String = "", last: String = "", time: Long = 0) = JSONObject()
    .put("id", id).put("username", name).put("email", email).put("last_message", last).put("last_time", time)

/**
 * Builds one message row: the sender's username is u followed by its id, to_user_id is 0, and
 * revoked 1 marks the message as recalled.
 */
fun msg(id: Long, from: Long, content: String, at: Long = 0, revoked: Int = 0) = JSONObject()
    .put("id", id).put("from_user_id", from).put("to_user_id", 0).put("content", content)
    .put("created_at", at).put("username", "u$from").put("is_revoked", revoked)

/** The push port on the loopback, as the chat server would open it. */
fun pushPort() = ServerSocket().apply {
    // reuseAddress lets the port be bound again soon after an earlier test closed it, and accept
    // gives up after 6 seconds.
    reuseAddress = true
    soTimeout = 6000
    bind(InetSocketAddress("127.0.0.1", PushClient.TCP_PORT))
}

/**
 * Reads one newline-ended line through a new buffered reader and parses it as a JSON object.
 */
fun Socket.readJson() = JSONObject(getInputStream().bufferedReader().readLine())
/**
 * Writes one line ending in \n and flushes it at once.
 */
fun Socket.send(line: String) = getOutputStream().run { write("$line\n".toByteArray()); flush() }

abstract class ScreenTest {
    @get:Rule val rule = createComposeRule()
    lateinit var server: FakeServer
    /**
     * Held in compose state, so a write from the test is seen by the running composition.
     */
    var round by mutableStateOf(0)

    /**
     * The reset runs before the server starts, so no state from an earlier test or run remains.
     */
    @Before fun startServer() { resetDesktop(); server = FakeServer() }

    /**
     * The server is closed first, and then the desktop state is reset again.
     */
    @After fun stopServer() { server.close(); resetDesktop() }

    /**
     * Sets the session fields directly without a login request; the token is tok followed by the
     * id.
     */
    fun signIn(id: Long = 1, email: String = "alice@mail.example") {
        AuroraApi.authToken = "tok$id"
        AuroraApi.currentUserId = id
        AuroraApi.currentUserEmail = email
        AuroraApi.currentUserName = "Alice"
    }

    /**
     * Answers the conversation list for the given user, which defaults to 1 to match signIn's id.
     */
    fun conversations(vararg list: JSONObject, user: Long = 1) =
        server.ok("GET", "/api/conversations/$user") { JSONArray(list) }

    /** App in the theme; bumping [round] starts it afresh, as a new launch would. */
    fun showApp(content: @Composable () -> Unit = { App() }) =
        rule.setContent { AuroraDesktopTheme { key(round) { content() } } }

    fun has(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Waits up to 5 seconds by default for the condition to hold.
     */
    fun await(ms: Long = 5000, condition: () -> Boolean) = rule.waitUntil(ms, condition)
    /**
     * Each text gets its own 5-second wait, in the order given.
     */
    fun awaitText(vararg texts: String) = texts.forEach { t -> rule.waitUntil("\"$t\" is shown", 5000) { has(t) } }
    fun calls(path: String) = server.calls.count { it.path == path }
    fun click(text: String) = rule.onNodeWithText(text).performClick()
    fun rightClick(text: String) = rule.onNodeWithText(text).performMouseInput { rightClick() }
    /**
     * Gives the top edge in root coordinates, which is used to compare row order on screen; like
     * click, it needs exactly one node with this text.
     */
    fun top(text: String) = rule.onNodeWithText(text).getUnclippedBoundsInRoot().top
}
