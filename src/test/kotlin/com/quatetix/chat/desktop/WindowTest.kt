/*
 * Tests open real undecorated ComposeWindows hosting MainWindow and drive them through focus
 * changes or java.awt.Robot clicks. A shared WindowState and an ApplicationScope that records exit
 * times let tests observe minimizing and closing; every window opened is tracked, then disposed
 * after each test before the instance lock is released and desktop state reset. One test checks
 * the second-instance donate screen and that creating the focus-request file brings the main
 * window to front and deletes the file. The other checks maximize to the usable screen area,
 * restore, animated minimize, and that closing exits once and frees the lock file.
 */
package com.quatetix.chat.desktop

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.WindowState
import com.quatetix.chat.ui.donate.DonateScreen
import java.awt.GraphicsEnvironment
import java.awt.Rectangle
import java.awt.Robot
import java.awt.event.InputEvent
import java.io.File
import java.nio.channels.FileChannel
import java.nio.file.StandardOpenOption.WRITE
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import javax.swing.JFrame
import javax.swing.SwingUtilities
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test

class WindowTest {
    @get:Rule val rule = createComposeRule()
    private val exits = mutableListOf<Long>()
    /**
     * Records when exit is requested instead of exiting, so the close button can be observed.
     */
    private val app = object : ApplicationScope { override fun exitApplication() { exits += System.nanoTime() } }
    private val windowState = WindowState()
    private val windows = mutableListOf<java.awt.Window>()

    @Before fun reset() = resetDesktop()

    @After fun close() {
        SwingUtilities.invokeAndWait { windows.forEach { it.dispose() } }
        releaseInstanceLock()
        resetDesktop()
    }

    /**
     * Polls the condition every 10 ms and fails with "timed out" after ms milliseconds, 3 s by
     * default.
     */
    private fun until(ms: Long = 3000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!condition()) { check(System.currentTimeMillis() < end) { "timed out" }; Thread.sleep(10) }
    }

    private fun openMainWindow(at: Rectangle): ComposeWindow {
        val drawn = CountDownLatch(1)
        lateinit var w: ComposeWindow
        SwingUtilities.invokeAndWait {
            w = ComposeWindow().apply {
                isUndecorated = true
                bounds = at
                setContent {
                    MainWindow(windowState, app)
                    // Waiting two frames before counting down means the window has composed and
                    // drawn before any click reaches it.
                    LaunchedEffect(Unit) { withFrameNanos {}; withFrameNanos {}; drawn.countDown() }
                }
                isVisible = true
            }
        }
        windows += w
        assertTrue(drawn.await(10, SECONDS))
        return w
    }

    /** Clicks the n-th title-bar button from the right (0 = 关闭, 1 = 最大化/还原, 2 = 最小化); returns when it was released. */
    private fun clickTitleButton(w: ComposeWindow, n: Int): Long {
        // Display scale factor; the title-bar offsets below are in unscaled units.
        val d = w.graphicsConfiguration.defaultTransform.scaleX
        val b = w.bounds
        val robot = Robot()
        // Buttons are taken as 46 units wide, so button n's center is 23 + 46n from the right
        // edge, 20 down; n = 1 at scale 1.5 gives 103 px from the right and 30 px down.
        robot.mouseMove(b.x + b.width - ((23 + 46 * n) * d).toInt(), b.y + (20 * d).toInt())
        robot.delay(50)
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK)
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK)
        // Timestamp taken right after release, used to time how long minimizing takes.
        return System.nanoTime()
    }

    @Test fun aSecondLaunchBringsTheRunningWindowToFrontAndTheDonateScreenSaysItIsRunning() {
        val clicked = mutableListOf<String>()
        rule.setContent { DonateScreen({ clicked += "pay" }, { clicked += "copy" }, { clicked += "back" }, fromSecondInstance = true) }
        rule.onNodeWithText("Aurora Chat 已在运行，已为你切换到现有窗口").assertExists()
        listOf("打开支付宝", "复制支付宝账号", "返回").forEach { rule.onNodeWithText(it).performClick() }
        assertEquals(listOf("pay", "copy", "back"), clicked)

        val main = openMainWindow(Rectangle(40, 40, 600, 400))
        lateinit var other: JFrame
        SwingUtilities.invokeAndWait { other = JFrame().apply { bounds = Rectangle(60, 60, 300, 200); isVisible = true } }
        windows += other
        // Another frame takes focus, so the main window can only regain it through the request
        // file.
        SwingUtilities.invokeAndWait { other.toFront(); other.requestFocus() }
        until { other.isFocused }
        val request = focusRequestFile()
        // Both calls return true only if neither the directory nor the file existed yet.
        assertTrue(request.parentFile.mkdirs() && request.createNewFile())
        // The app must consume the request by deleting the file and focusing the main window.
        until { !request.exists() && main.isFocused }
    }

    @Test fun titleBarMaximizesToTheUsableAreaRestoresMinimizesAndClosesReleasingTheLock() {
        // Reflection reaches the top-level acquireSingleInstanceLock in MainKt, which must return
        // true for a fresh lock.
        val acquire = Class.forName("com.quatetix.chat.desktop.MainKt").getDeclaredMethod("acquireSingleInstanceLock")
        assertEquals(true, acquire.apply { isAccessible = true }.invoke(null))
        val start = Rectangle(50, 50, 640, 420)
        val w = openMainWindow(start)

        clickTitleButton(w, 1)
        // Maximize must match maximumWindowBounds, the screen area left usable by the desktop.
        until { w.bounds == GraphicsEnvironment.getLocalGraphicsEnvironment().maximumWindowBounds }
        clickTitleButton(w, 1)
        until { w.bounds == start }

        val released = clickTitleButton(w, 2)
        until { windowState.isMinimized }
        val took = (System.nanoTime() - released) / 1_000_000
        // More than 150 ms between release and the minimized state shows the minimize animation
        // ran.
        assertTrue(took > 150, "minimized after $took ms, without the animation")

        assertTrue(exits.isEmpty())
        clickTitleButton(w, 0)
        until { exits.size == 1 }
        // tryLock on the lock file from this process succeeds only once the app has released its
        // lock.
        FileChannel.open(File(dataDir, "single_instance.lock").toPath(), WRITE).use { assertNotNull(it.tryLock()) }
    }
}
