/*
 * Tests the account and social calls against a fake server. Each test registers a canned reply for
 * one route, runs the call, and then checks the returned value and the query string the call sent.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class AccountAndSocialCallsTest : ApiTest() {
    @Test
    fun `checkUserExists counts the user as existing whenever the server answers with an error status`() = io {
        // The body says false but the status is 500, so the answer must come from the status and
        // not from the body.
        on("GET", "/api/user/check-exists", status = 500) { """{"exists":false}""" }
        assertTrue(AuroraApi.checkUserExists(7))
        assertEquals("userId=7", last("/api/user/check-exists").query)
    }

    @Test
    fun `searchUsers URL-encodes the keyword and returns the users found`() = io {
        ok("GET", "/api/search-users") { JSONArray().put(JSONObject().put("id", 7).put("username", "ann")) }
        val users = searchUsers("a b&c=d")
        // A space becomes +, & becomes %26 and = becomes %3D, so the whole keyword stays inside
        // the single q parameter.
        assertEquals("q=a+b%26c%3Dd", last("/api/search-users").query)
        assertEquals(listOf(7L), users.map { it.id })
    }

    @Test
    fun `isFriend looks the id up in the signed-in user's own friend list`() = io {
        // The friend list is fetched for id 3, the signed-in user, and not for the id being
        // checked.
        AuroraApi.currentUserId = 3
        ok("GET", "/api/friends/3") { JSONArray().put(JSONObject().put("id", 5)).put(JSONObject().put("id", 8)) }
        assertTrue(isFriend(8))
    }
}
