/*
 * Holds the signed-in session as mutable fields of one shared object and turns the server's JSON
 * envelope into typed results. A call goes through request, then dataOrThrow, which throws unless
 * the envelope's code is 200, and then result, which turns that throw into a failed ApiResult but
 * lets coroutine cancellation through. login and applyQrLoginToken write the session fields that
 * later code reads, and logout clears most of them, so a sign-in must happen before calls that
 * need a user. The parse helpers map snake_case JSON keys onto the model classes and fill in
 * defaults for any missing key.
 */
package com.quatetix.chat.data.api

import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Session state and shared helpers of the HTTP client. The calls themselves are extension and
 * top-level functions beside this file.
 */
object AuroraApi {
    /** Set with the system property aurora.serverUrl or the environment variable AURORA_SERVER_URL. */
    var serverUrl: String = System.getProperty("aurora.serverUrl")
        ?: System.getenv("AURORA_SERVER_URL")
        ?: "http://127.0.0.1:8080"

    /**
     * Null when signed out, and logout sets it back to null; loadAvatarBytes adds it as a Bearer
     * header only while it is non-null.
     */
    var authToken: String? = null
    /**
     * Zero means no user is signed in; logout resets it to zero.
     */
    var currentUserId: Long = 0
    var currentUserEmail: String = ""
    var currentUserName: String = ""
    var currentUserSignature: String = ""
    var currentUserEmailVerified: Boolean = false
    var currentUserQQ: String = ""
    /**
     * Cleared by logout; neither login nor applyQrLoginToken here ever sets it.
     */
    var needsProfileCompletion: Boolean = false
    /**
     * logout leaves this field, currentServerDomain and serverUrl as they are.
     */
    var currentServerName: String = ""
    var currentServerDomain: String = ""
    const val appVersionName = "1.0.0"
    /**
     * A concurrent map, so several coroutines can read and fill it at once; logout does not clear
     * it.
     */
    val publicKeyCache = ConcurrentHashMap<Long, String>()

    data class UserOrderDetail(
        val id: Long, val userId: Long, val username: String, val level: Int, val durationDays: Int,
        val amount: Double, val orderNo: String, val status: String, val createdAt: Long,
        val processedAt: Long, val type: String, val tokens: Long, val rejectReason: String,
    )

    data class SystemNoticeItem(
        val id: Long, val title: String, val desc: String, val tag: String, val orderId: Long, val createdAt: Long,
    )

    data class QrResolveResult(
        val isSelf: Boolean, val userId: Long, val username: String, val signature: String,
        val avatarUrl: String, val message: String,
    )

    /**
     * createQrLogin reads both fields with getString, so a response missing either one becomes a
     * failed result.
     */
    data class QrLoginSession(val sessionId: String, val qrContent: String)

    /**
     * qrLoginStatus fills this with opt defaults: empty strings, a user id of zero and persist
     * false when a key is absent.
     */
    data class QrLoginStatus(val status: String, val token: String, val userId: Long, val userEmail: String, val persist: Boolean)

    /**
     * A missing code reads as -1, so an envelope without a code counts as a failure.
     */
    fun checkSuccess(json: JSONObject): Boolean = json.optInt("code", -1) == 200

    /** https connections use the JVM's default trust store; plain http is left as it is. */
    fun configureSSL(conn: HttpURLConnection) {
        if (conn is HttpsURLConnection) conn.sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
    }

    fun debugLog(tag: String, msg: String, e: Throwable? = null) {
        // Example: tag "api", msg "x" and an exception print "[api] x : " followed by the
        // exception's toString; with no exception, only "[api] x" is printed.
        System.err.println("[$tag] $msg" + (e?.let { " : $it" } ?: ""))
    }

    /** Signs each request: SHA-256 over method, path, time, nonce and the body's own hash. */
    object RequestSigner {
        /**
         * Returns the timestamp in seconds, a 32-character hex nonce and the signature. The nonce
         * is a random UUID with its four hyphens removed, so two calls in the same second still
         * sign differently.
         */
        fun sign(method: String, path: String, bodyBytes: ByteArray?): Triple<String, String, String> {
            val ts = (System.currentTimeMillis() / 1000).toString()
            val nonce = UUID.randomUUID().toString().replace("-", "")
            // A null body is hashed as an empty array, so a null body and an empty body give the
            // same signature.
            val bodyHash = sha256(bodyBytes ?: ByteArray(0))
            // The fields are joined by newlines in a fixed order, so changing the order or the
            // separator changes every signature.
            return Triple(ts, nonce, sha256("$method\n$path\n$ts\n$nonce\n$bodyHash".toByteArray(Charsets.UTF_8)))
        }

        /**
         * Lowercase hex with two characters per byte, so the result is always 64 characters long.
         */
        private fun sha256(bytes: ByteArray): String =
            MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
    }

    /** Runs a call that throws and returns its outcome as an [ApiResult]. */
    suspend fun <T> result(block: suspend () -> T): ApiResult<T> = try {
        ApiResult(true, "", block())
    } catch (e: CancellationException) {
        // Rethrown so that a cancelled coroutine stops, instead of being reported as a failed
        // request.
        throw e
    } catch (e: Exception) {
        // Any other exception becomes a failure carrying its message, or the fixed fallback text
        // when the message is null.
        ApiResult(false, e.message ?: "请求失败")
    }

    /**
     * Throws with the envelope's message, or with the fallback, when code is not 200. On success
     * it returns data, or an empty object when data is absent or is not an object.
     */
    private fun JSONObject.dataOrThrow(fallback: String): JSONObject {
        if (!checkSuccess(this)) throw Exception(optString("message", fallback))
        return optJSONObject("data") ?: JSONObject()
    }

    suspend fun fetchCaptcha(): JSONObject = request("GET", "/api/captcha").dataOrThrow("获取验证码失败")

    /** Sends the captcha's fields back with the request it guards. */
    fun putCaptcha(body: JSONObject, captcha: JSONObject) {
        // Any key already in body with the same name is overwritten by the captcha's value.
        for (key in captcha.keys()) body.put(key, captcha.get(key))
    }

    /**
     * getJSONObject throws if an element is not an object. A missing id parses as 0, and fields
     * that are not read here, such as updatedAt or hideEmail, keep their constructor defaults.
     */
    fun parseUserList(arr: JSONArray): List<UserInfo> = (0 until arr.length()).map { i ->
        val d = arr.getJSONObject(i)
        UserInfo(
            id = d.optLong("id"),
            email = d.optString("email", ""),
            username = d.optString("username", ""),
            qqNumber = d.optString("qq_number", ""),
            createdAt = d.optLong("created_at"),
            signature = d.optString("signature", ""),
            onlineTimeSeconds = d.optLong("online_time_seconds", 0),
            wornBadge = d.optInt("worn_badge", 0),
        )
    }

    /**
     * The sender name comes from the username key and targetName comes from to_user_name.
     * isSystemNotice is never set here, so it stays false.
     */
    fun parseMessageList(arr: JSONArray): List<MessageInfo> = (0 until arr.length()).map { i ->
        val item = arr.getJSONObject(i)
        MessageInfo(
            id = item.optLong("id"),
            fromUserId = item.optLong("from_user_id"),
            toUserId = item.optLong("to_user_id"),
            content = item.optString("content", ""),
            createdAt = item.optLong("created_at"),
            fromUserName = item.optString("username", ""),
            wornBadge = item.optInt("worn_badge", 0),
            isRevoked = item.optInt("is_revoked", 0),
            replyToText = item.optString("reply_to_text", ""),
            replyToSender = item.optString("reply_to_sender", ""),
            replyToId = item.optLong("reply_to_id", 0),
            mediaType = item.optString("media_type", ""),
            mediaUrl = item.optString("media_url", ""),
            flashDuration = item.optInt("flash_duration", 0),
            targetName = item.optString("to_user_name", ""),
        )
    }

    fun parseConversationList(arr: JSONArray): List<ConversationInfo> = (0 until arr.length()).map { i ->
        val o = arr.getJSONObject(i)
        ConversationInfo(
            id = o.optLong("id"),
            username = o.optString("username", ""),
            email = o.optString("email", ""),
            lastMessage = o.optString("last_message", ""),
            lastTime = o.optLong("last_time"),
        )
    }

    fun parseFriendRequestList(arr: JSONArray): List<FriendRequestInfo> = (0 until arr.length()).map { i ->
        val o = arr.getJSONObject(i)
        FriendRequestInfo(
            id = o.optLong("id"),
            fromUserId = o.optLong("from_user_id"),
            fromUsername = o.optString("from_username", ""),
            greeting = o.optString("greeting", ""),
            status = o.optString("status", ""),
            createdAt = o.optLong("created_at"),
        )
    }

    /**
     * postType falls back to "post" when the key is absent.
     */
    fun parseCommunityPost(o: JSONObject): CommunityPost = CommunityPost(
        id = o.optLong("id"),
        userId = o.optLong("user_id"),
        username = o.optString("username", ""),
        title = o.optString("title", ""),
        content = o.optString("content", ""),
        createdAt = o.optLong("created_at"),
        postType = o.optString("post_type", "post"),
        likeCount = o.optInt("like_count", 0),
        commentCount = o.optInt("comment_count", 0),
        liked = o.optBoolean("liked", false),
    )

    // ── Desktop calls, answered as ApiResult ──

    suspend fun login(email: String, password: String): ApiResult<LoginResponse> = result {
        val body = JSONObject().apply { put("email", email); put("password", password) }
        // The session fields are written only after dataOrThrow succeeds, so a failed login leaves
        // the previous session intact.
        val d = request("POST", "/api/login", body).dataOrThrow("登录失败")
        // If the response leaves out email, the address the user typed is kept.
        val r = LoginResponse(
            d.optLong("id"), d.optString("email", email), d.optString("username", ""),
            d.optString("signature", ""), d.optString("token"), d.optBoolean("email_verified", false),
            qqNumber = d.optString("qq_number", ""),
        )
        // Later code reads these fields to know who is signed in, for example ChatRoomPanel's
        // currentUserId.
        authToken = r.token
        currentUserId = r.id; currentUserEmail = r.email; currentUserName = r.username
        currentUserSignature = r.signature; currentUserEmailVerified = r.emailVerified; currentUserQQ = r.qqNumber
        r
    }

    suspend fun createQrLogin(): ApiResult<QrLoginSession> = result {
        val d = request("POST", "/api/qr-login/create", JSONObject()).dataOrThrow("创建二维码失败")
        QrLoginSession(d.getString("session_id"), d.getString("qr_content"))
    }

    suspend fun qrLoginStatus(sessionId: String): ApiResult<QrLoginStatus> = result {
        // sessionId is placed in the query string exactly as given.
        val d = request("GET", "/api/qr-login/status?session_id=$sessionId").dataOrThrow("查询失败")
        QrLoginStatus(
            d.optString("status"), d.optString("token", ""), d.optLong("user_id"),
            d.optString("user_email", ""), d.optBoolean("persist", false),
        )
    }

    /**
     * Only the token, id and email change; name, signature, QQ and the verified flag keep whatever
     * values they held before.
     */
    fun applyQrLoginToken(token: String, userId: Long, email: String) {
        authToken = token
        currentUserId = userId
        currentUserEmail = email
    }

    /**
     * Clears the user fields but leaves serverUrl, the server name and domain, and publicKeyCache
     * untouched.
     */
    fun logout() {
        authToken = null
        currentUserId = 0
        currentUserEmail = ""
        currentUserName = ""
        currentUserSignature = ""
        currentUserEmailVerified = false
        currentUserQQ = ""
        needsProfileCompletion = false
    }

    suspend fun fetchSettings(): ApiResult<JSONObject> = result {
        request("GET", "/api/settings", auth = true).dataOrThrow("获取设置失败")
    }

    /**
     * Example: mapOf(5L to "Ann") posts {"remarks":[{"conversation_id":5,"remark_name":"Ann"}]},
     * and an empty map posts an empty remarks array.
     */
    suspend fun syncSettings(remarks: Map<Long, String>): ApiResult<JSONObject> = result {
        val arr = JSONArray()
        remarks.forEach { (id, name) -> arr.put(JSONObject().put("conversation_id", id).put("remark_name", name)) }
        request("POST", "/api/settings", JSONObject().put("remarks", arr), auth = true).dataOrThrow("同步设置失败")
    }

    suspend fun fetchActiveAnnouncement(): ApiResult<JSONObject> = result {
        request("GET", "/api/announcement/active", auth = true).dataOrThrow("获取公告失败")
    }

    /** The avatar's bytes, or null when the user has none or the server cannot be reached. */
    suspend fun loadAvatarBytes(userId: Long): ByteArray? = withContext(Dispatchers.IO) {
        // runCatching turns any failure, such as a timeout or a malformed URL, into null.
        runCatching {
            val conn = URL("$serverUrl/api/avatar/$userId").openConnection() as HttpURLConnection
            configureSSL(conn)
            authToken?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
            // Allows ten seconds each for connecting and for reading.
            conn.connectTimeout = 10_000; conn.readTimeout = 10_000
            // A status other than 200, and a 200 with an empty body, both return null.
            if (conn.responseCode != 200) null else conn.inputStream.use { it.readBytes() }.takeIf { it.isNotEmpty() }
        }.getOrNull()
    }
}
