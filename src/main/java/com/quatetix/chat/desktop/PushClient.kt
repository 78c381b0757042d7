/*
 * Keeps one background thread connected to the push server over TCP for as long as the client
 * runs. start() spawns a daemon thread that loads the saved session, connects to the API server's
 * host on TCP_PORT and sends an auth line. It then reads newline-delimited JSON, handing each
 * parsed object to every listener and pinging once PING_INTERVAL has passed. On any loss it sleeps
 * with doubling backoff and reconnects. stop() clears running and closes the socket kept in the
 * shared field, which makes the reading thread exit.
 */
package com.quatetix.chat.desktop

import com.quatetix.chat.data.api.AuroraApi
import com.quatetix.chat.desktop.ui.SessionStore
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

/**
 * Long-lived TCP real-time push connection. Connects to TCP_PORT with
 * keepalive + heartbeat, reconnects with backoff on loss, and passes
 * incoming JSON packets to the registered listeners.
 */
object PushClient {

    const val TCP_PORT = 5005
    const val PING_INTERVAL = 15_000L
    const val MIN_RECONNECT_DELAY = 1_000L
    const val MAX_RECONNECT_DELAY = 30_000L

    @Volatile private var running = false
    // Each start() takes the next number; a thread left from an earlier start() sees it and ends.
    @Volatile private var generation = 0
    private var socket: Socket? = null
    private val listeners = CopyOnWriteArrayList<(JSONObject) -> Unit>()

    fun start() {
        if (running) return
        running = true
        val gen = ++generation
        val thread = Thread {
            var attempt = 0
            fun current() = running && gen == generation
            while (current()) {
                var s: Socket? = null
                try {
                    // With no saved session the thread ends for good; running is cleared only if
                    // no newer start() has taken over, so start() can be called again later.
                    val session = SessionStore.load() ?: run { if (gen == generation) running = false; return@Thread }
                    val host = AuroraApi.serverUrl
                        .replace("https://", "").replace("http://", "")
                        .split(":")[0]
                    s = Socket()
                    s.connect(InetSocketAddress(host, TCP_PORT), 10_000)
                    // The 8-second read timeout stops readLine from blocking indefinitely, so the
                    // ping check keeps running on a quiet link.
                    s.soTimeout = 8000
                    s.keepAlive = true
                    s.tcpNoDelay = true
                    socket = s
                    // Backoff resets only after a connect succeeds.
                    attempt = 0

                    val out = OutputStreamWriter(s.getOutputStream())
                    out.write("""{"type":"auth","user_id":${session.userId},"token":"${session.token}"}""" + "\n")
                    out.flush()

                    val reader = BufferedReader(InputStreamReader(s.getInputStream()))
                    var lastPing = System.currentTimeMillis()
                    while (current()) {
                        val now = System.currentTimeMillis()
                        if (now - lastPing > PING_INTERVAL) {
                            out.write("""{"type":"ping"}""" + "\n")
                            out.flush()
                            lastPing = now
                        }
                        // Read timeout just gives the loop a chance to send the heartbeat.
                        val line = try { reader.readLine() } catch (_: SocketTimeoutException) { continue }
                        // End of stream means the server closed the connection, so leave the read
                        // loop and reconnect.
                        if (line == null) break
                        if (line.isBlank()) continue
                        val json = runCatching { JSONObject(line) }.getOrNull() ?: continue
                        // A listener that throws is ignored, so it neither drops the connection
                        // nor stops the other listeners from being called.
                        listeners.forEach { runCatching { it(json) } }
                    }
                } catch (_: Exception) {
                } finally {
                    runCatching { s?.close() }
                }
                if (!current()) break
                attempt++
                val delay = minOf(MAX_RECONNECT_DELAY, MIN_RECONNECT_DELAY * (1L shl (attempt - 1).coerceAtMost(30)))
                // An interrupt ends the thread instead of retrying.
                try { Thread.sleep(delay) } catch (_: InterruptedException) { break }
            }
        }
        // As a daemon, this thread does not keep the JVM alive on exit.
        thread.isDaemon = true
        thread.start()
    }

    fun stop() {
        running = false
        closeSocket()
    }

    fun addListener(l: (JSONObject) -> Unit) { listeners.add(l) }

    private fun closeSocket() {
        runCatching { socket?.close() }
        socket = null
    }
}
