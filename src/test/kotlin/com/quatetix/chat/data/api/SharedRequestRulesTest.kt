/*
 * Tests the request rules shared by the API calls. Non-2xx and blank replies become exceptions,
 * and each request carries a timestamp, a nonce and a signature. result turns a thrown call into a
 * failed result, login fills the session fields, and a fetched captcha's id and token travel in
 * the body of the request it guards.
 */
package com.quatetix.chat.data.api

import java.security.MessageDigest
import kotlin.math.abs
import org.json.JSONObject
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class SharedRequestRulesTest : ApiTest() {
    @Test
    fun `a non-2xx reply becomes an exception carrying the server's message`() = io {
        on("GET", "/api/x", status = 403) { """{"code":403,"message":"无权限"}""" }
        // The message is the server's message with the status in brackets in front of it.
        assertEquals("[HTTP 403] 无权限", assertFailsWith<Exception> { AuroraApi.request("GET", "/api/x") }.message)
    }

    @Test
    fun `a blank reply body becomes its own error`() = io {
        on("GET", "/api/x") { "  " }
        // A body of only whitespace counts as blank, and the error names both the status and the
        // path.
        assertEquals("服务器返回空响应 (HTTP 200): /api/x", assertFailsWith<Exception> { AuroraApi.request("GET", "/api/x") }.message)
    }

    @Test
    fun `each request is signed over its method, path, time, nonce and body`() = io {
        ok("POST", "/api/x")
        AuroraApi.request("POST", "/api/x?y=1", JSONObject().put("k", "值"))
        // Each header must be present exactly once; single throws if it appears more than once.
        val (ts, nonce, sign) = listOf("X-ac-ts", "X-ac-nonce", "X-ac-sign").map { last("/api/x").headers.getValue(it).single() }
        // The timestamp is in seconds and must be within one minute of the local clock.
        assertTrue(abs(ts.toLong() - System.currentTimeMillis() / 1000) < 60 && nonce.isNotBlank())
        // The signed text is the method, the full path with its query, the time, the nonce and the
        // SHA-256 hex of the body JSON, joined by newlines. That whole string is hashed again to
        // give the sign header.
        assertEquals(sha256("POST\n/api/x?y=1\n$ts\n$nonce\n${sha256("""{"k":"值"}""")}"), sign)
    }

    @Test
    fun `result turns a thrown call into a failure carrying the exception's message`() = io {
        fail("GET", "/api/user/badges", 500, "服务器忙")
        // The exception from getUserBadges is caught and becomes success false, the exception's
        // message, and null data.
        val result = AuroraApi.result { getUserBadges() }
        assertFalse(result.success)
        assertEquals("服务器忙", result.message)
        assertNull(result.data)
    }

    @Test
    fun `login stores the session fields from the reply`() = io {
        ok("POST", "/api/login") {
            JSONObject().put("id", 7).put("username", "ann").put("token", "t7").put("email_verified", true).put("qq_number", "123")
        }
        assertTrue(AuroraApi.login("a@x.y", "pw").success)
        // The email stored is the one passed to login, since the reply carries none, and id 7 is
        // stored as a Long.
        assertEquals(
            listOf<Any?>("t7", 7L, "a@x.y", "ann", true, "123"),
            with(AuroraApi) { listOf(authToken, currentUserId, currentUserEmail, currentUserName, currentUserEmailVerified, currentUserQQ) },
        )
    }

    @Test
    fun `login returns the server's message and keeps the session empty when the code is not 200`() = io {
        fail("POST", "/api/login", 401, "邮箱或密码错误")
        val result = AuroraApi.login("a@x.y", "bad")
        assertEquals(false to "邮箱或密码错误", result.success to result.message)
        // A failed login leaves authToken null, as ApiTest set it.
        assertNull(AuroraApi.authToken)
    }

    @Test
    fun `the captcha's fields travel with the request it guards`() = io {
        ok("GET", "/api/captcha") { JSONObject().put("captcha_id", "c1").put("captcha_token", "t1") }
        ok("POST", "/api/send-code")
        // The captcha route is answered first; the send-code body can only contain c1 and t1 if
        // sendCode fetched that reply and copied its fields.
        sendCode("a@x.y")
        val body = last("/api/send-code").json
        assertEquals(listOf("a@x.y", "c1", "t1"), listOf(body.getString("email"), body.getString("captcha_id"), body.getString("captcha_token")))
    }

    /**
     * Gives the lowercase hex of the UTF-8 text's digest, two digits per byte, which is the form
     * the sign header is compared in.
     */
    private fun sha256(text: String) =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
