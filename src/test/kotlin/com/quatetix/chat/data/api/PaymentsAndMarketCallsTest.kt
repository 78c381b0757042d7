/*
 * Tests the transfer, order lookup and AI chat list calls: the error message they pass up, the
 * fields they parse with their defaults, and the query they build.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class PaymentsAndMarketCallsTest : ApiTest() {
    @Test
    fun `transfer fails with the server's own message`() = io {
        fail("POST", "/api/transfer", 400, "余额不足")
        // The thrown message is exactly the server's text from the 400 reply.
        assertEquals("余额不足", assertFailsWith<Exception> { AuroraApi.transfer(2, 9, "bo", 100) }.message)
    }

    @Test
    fun `getOrderById reads the order and takes a missing type as member`() = io {
        ok("GET", "/api/orders/9") {
            JSONObject().put("id", 9).put("order_no", "N-9").put("amount", 12.5).put("duration_days", 30)
        }
        val order = AuroraApi.getOrderById(9)
        // The id is read as the Long 9L while duration_days stays an Int; the reply has no type
        // field, so the type defaults to member.
        assertEquals(listOf<Any>(9L, "N-9", 12.5, 30, "member"), listOf(order.id, order.orderNo, order.amount, order.durationDays, order.type))
    }

    @Test
    fun `getAiChatList leaves empty filters out of the query but always sends the token bounds`() = io {
        ok("GET", "/api/ai_chat/list") { JSONObject().put("total", 0) }
        // The three empty strings are left out of the query, while the two zero token bounds are
        // still sent, so zero is not treated as absent.
        getAiChatList(2, 10, "", "", 0, 0, "")
        assertEquals("page=2&limit=10&min_tokens=0&max_tokens=0", last("/api/ai_chat/list").query)
    }
}
