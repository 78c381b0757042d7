/*
 * Tests the community upload, bottle list and system notice calls. Each test registers a reply,
 * runs the call, and checks either the parsed result or the multipart body the fake server
 * received.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class CommunityAndStatusCallsTest : ApiTest() {
    @Test
    fun `uploadCommunityFileStreaming delivers the whole file at its declared length and reports progress to the end`() = io {
        ok("POST", "/api/community/upload") { JSONObject().put("id", 1) }
        val file = ByteArray(70_000) { 'x'.code.toByte() }
        val progress = mutableListOf<Long>()
        val result = AuroraApi.uploadCommunityFileStreaming(3, "video/mp4", "视频.mp4", file.size.toLong(), file.inputStream()) { sent, _ -> progress += sent }
        assertTrue(result.success, result.message)
        // The callback's first argument is the running total of bytes sent, so its last value must
        // be the full 70 000.
        assertEquals(70_000L, progress.last())
        // The part header keeps the non-ASCII filename as it is, and CRLF plus the boundary start
        // follow the content directly, so no byte is cut or added.
        assertContains(last("/api/community/upload").body, "filename=\"视频.mp4\"\r\nContent-Type: video/mp4\r\n\r\n" + "x".repeat(70_000) + "\r\n--")
    }

    @Test
    fun `getBottleList returns the bottles listed under data`() = io {
        // The reply holds a bottles array, and index 0 of what getBottleList returns is the bottle
        // with id 4.
        ok("GET", "/api/bottle/list") { JSONObject().put("bottles", JSONArray().put(JSONObject().put("id", 4))) }
        assertEquals(4, AuroraApi.getBottleList()?.getJSONObject(0)?.getInt("id"))
    }

    @Test
    fun `getSystemNotices reads each notice and skips entries that are not objects`() = io {
        // The string "bad" is dropped, and the fields the notice leaves out come back as empty
        // strings and 0, as the expected item shows.
        ok("GET", "/api/system-notices") { JSONArray().put("bad").put(JSONObject().put("id", 2).put("title", "t").put("order_id", 8)) }
        assertEquals(listOf(AuroraApi.SystemNoticeItem(2, "t", "", "", 8, 0)), getSystemNotices())
    }
}
