/*
 * Asks the server, with auth, to send a privacy request to a friend; a non-success reply throws.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun sendPrivacyRequest(friendId: Long) { val b=JSONObject().apply{put("friend_id",friendId)}; val r=AuroraApi.request("POST","/api/privacy/request-send",b,auth=true); if(!AuroraApi.checkSuccess(r)) throw Exception(r.optString("message","发送失败")) }
