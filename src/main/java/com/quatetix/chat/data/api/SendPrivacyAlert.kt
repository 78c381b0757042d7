/*
 * Reports a friend's privacy event, with its type and blocked flag, to the server with auth and
 * throws if the reply is not a success.
 */
package com.quatetix.chat.data.api

import org.json.JSONObject

suspend fun sendPrivacyAlert(friendId: Long, type: String, blocked: Boolean) { val b=JSONObject().apply{put("friend_id",friendId);put("type",type);put("blocked",blocked)}; val r=AuroraApi.request("POST","/api/privacy/alert",b,auth=true); if(!AuroraApi.checkSuccess(r)) throw Exception(r.optString("message","发送失败")) }
