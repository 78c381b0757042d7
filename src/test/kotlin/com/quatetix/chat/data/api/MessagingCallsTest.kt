/*
 * Tests chat media upload, group info and public key lookup. The upload must carry the token and
 * the raw bytes in a multipart part, a success reply without data must throw, and keys are cached
 * per user.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject
import org.junit.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class MessagingCallsTest : ApiTest() {
    @Test
    fun `uploadChatMedia sends the file bytes under the file's own name`() = io {
        // With a token set, the upload must send it as a Bearer Authorization header, as checked
        // below.
        AuroraApi.authToken = "tok"
        ok("POST", "/api/messages/upload-media") { JSONObject().put("url", "/media/1") }
        val result = AuroraApi.uploadChatMedia("照片.png", "image/png", "PNG-BYTES".toByteArray())
        assertEquals("/media/1", result.data?.getString("url"), result.message)
        val call = last("/api/messages/upload-media")
        assertEquals("Bearer tok", call.auth)
        assertContains(call.body, "filename=\"照片.png\"\r\nContent-Type: image/png\r\n\r\nPNG-BYTES\r\n")
    }

    @Test
    fun `getGroupInfo treats a success reply without data as an error`() = io {
        ok("GET", "/api/groups/info/4")
        // ok gets no reply body here, so the reply succeeds without data and the call throws the
        // empty-data message.
        assertEquals("数据为空", assertFailsWith<Exception> { AuroraApi.getGroupInfo(4) }.message)
    }

    @Test
    fun `getPublicKey fetches a key once per user but never keeps an empty one`() = io {
        ok("GET", "/api/keys/5") { JSONObject().put("public_key", "K5") }
        ok("GET", "/api/keys/6") { JSONObject().put("public_key", "") }
        // There are two rounds per user. User 5's non-empty key is served from the cache the
        // second time, so it makes one call. User 6's empty key is never kept, so both rounds
        // reach the server.
        repeat(2) { assertEquals("K5", AuroraApi.getPublicKey(5)); assertEquals("", AuroraApi.getPublicKey(6)) }
        assertEquals(1, calls.count { it.path == "/api/keys/5" })
        assertEquals(2, calls.count { it.path == "/api/keys/6" })
    }
}
