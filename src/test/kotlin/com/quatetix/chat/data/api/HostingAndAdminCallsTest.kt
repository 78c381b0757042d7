/*
 * Tests the sandbox, server file and platform admin calls. It checks what each call sends to the
 * fake server and how the admin check matches the signed-in id against the reply.
 */
package com.quatetix.chat.data.api

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class HostingAndAdminCallsTest : ApiTest() {
    @Test
    fun `deleteSandbox issues a DELETE with the project id in the query and no body`() = io {
        ok("DELETE", "/api/sandbox/delete")
        deleteSandbox(12)
        val call = last("/api/sandbox/delete")
        // Query and body are compared as one pair; the empty body means the DELETE carries no
        // payload.
        assertEquals("project_id=12" to "", call.query to call.body)
    }

    @Test
    fun `moveServerFile sends an explicit null parent when moving to the root`() = io {
        ok("POST", "/api/server/files/move")
        moveServerFile(5, null)
        val body = last("/api/server/files/move").json
        // org.json's isNull is also true for a missing key, so has is needed as well to prove the
        // key was sent with JSON null.
        assertTrue(body.has("target_parent_id") && body.isNull("target_parent_id"))
    }

    @Test
    fun `checkIsPlatformAdmin looks for the signed-in user in the platform admin list`() = io {
        AuroraApi.currentUserId = 9
        ok("GET", "/api/admin/platform-admin/list") { JSONArray().put(JSONObject().put("user_id", 4)).put(JSONObject().put("user_id", 9)) }
        assertTrue(checkIsPlatformAdmin())
        // With user 5 signed in, the same list of user_id 4 and 9 no longer contains a match.
        AuroraApi.currentUserId = 5
        assertFalse(checkIsPlatformAdmin())
    }
}
