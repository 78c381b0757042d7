/*
 * Serves as the base for the API tests: it clears the shared session on AuroraApi and opens a new
 * FakeServer before each test, and closes that server after it.
 */
package com.quatetix.chat.data.api

import com.quatetix.chat.FakeServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before

/** Starts a fresh [FakeServer] and a signed-out session for every test. */
abstract class ApiTest {
    protected lateinit var server: FakeServer

    @Before
    fun startServer() {
        // AuroraApi keeps these session fields and the key cache across tests, so a login in one
        // test would otherwise carry into the next.
        AuroraApi.authToken = null
        AuroraApi.currentUserId = 0
        AuroraApi.currentUserEmail = ""
        AuroraApi.currentUserName = ""
        AuroraApi.currentUserSignature = ""
        AuroraApi.currentUserEmailVerified = false
        AuroraApi.currentUserQQ = ""
        AuroraApi.needsProfileCompletion = false
        AuroraApi.currentServerName = ""
        AuroraApi.currentServerDomain = ""
        AuroraApi.publicKeyCache.clear()
        server = FakeServer()
    }

    @After
    fun stopServer() = server.close()

    /**
     * Runs the test body on this thread with the server as receiver, so on, ok and last need no
     * prefix.
     */
    protected fun io(block: suspend FakeServer.() -> Unit) = runBlocking { server.block() }
}
