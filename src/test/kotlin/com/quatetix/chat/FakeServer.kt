/*
 * Test HTTP server on the loopback that records every request and answers from routes registered
 * by method and path. Creating it starts the server and points the shared serverUrl at it. Tests
 * should register routes before calling the API and close the server afterwards; close does not
 * restore the old URL.
 */
package com.quatetix.chat

import com.quatetix.chat.data.api.AuroraApi
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import org.json.JSONObject

/** A small HTTP server on the loopback for tests; AuroraApi is pointed at it on start. */
class FakeServer : AutoCloseable {
    data class Call(val method: String, val path: String, val query: String, val body: String, val headers: Map<String, List<String>>) {
        val auth: String? get() = headers["Authorization"]?.firstOrNull()
        /**
         * An empty body parses as an empty object.
         */
        val json: JSONObject get() = JSONObject(body.ifEmpty { "{}" })
    }

    class Reply(val status: Int, val bytes: ByteArray)

    val calls = CopyOnWriteArrayList<Call>()
    private val routes = ConcurrentHashMap<String, (Call) -> Reply>()
    /**
     * Port 0 lets the system pick a free port, which is read back when serverUrl is set.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    init {
        server.createContext("/") { ex ->
            val call = Call(
                ex.requestMethod, ex.requestURI.path, ex.requestURI.rawQuery ?: "",
                ex.requestBody.readBytes().toString(Charsets.UTF_8), ex.requestHeaders.toMap(),
            )
            calls += call
            // Routes match on method and path only, so the query is ignored. An unmatched request
            // gets a 404 envelope.
            val reply = routes["${call.method} ${call.path}"]?.invoke(call)
                ?: Reply(404, """{"code":404,"message":"not found"}""".toByteArray())
            // A length of -1 tells the exchange that there is no body.
            ex.sendResponseHeaders(reply.status, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
            ex.responseBody.use { it.write(reply.bytes) }
        }
        // One thread per exchange, so a test can hold one reply while others are answered.
        server.executor = Executors.newCachedThreadPool()
        server.start()
        AuroraApi.serverUrl = "http://127.0.0.1:${server.address.port}"
    }

    /** Answers [method] [path] with {"code":200,"message":"ok","data":<data>} built per call. */
    fun ok(method: String, path: String, data: (Call) -> Any? = { null }) =
        on(method, path) { JSONObject().put("code", 200).put("message", "ok").put("data", data(it) ?: JSONObject.NULL).toString() }

    /** Answers with a failure body carrying [code] and [message]. */
    fun fail(method: String, path: String, code: Int, message: String) =
        on(method, path) { JSONObject().put("code", code).put("message", message).toString() }

    /**
     * A later registration for the same method and path replaces the earlier one.
     */
    fun on(method: String, path: String, status: Int = 200, body: (Call) -> String) {
        routes["$method $path"] = { Reply(status, body(it).toByteArray()) }
    }

    fun bytes(method: String, path: String, status: Int, bytes: ByteArray) {
        routes["$method $path"] = { Reply(status, bytes) }
    }

    /**
     * Throws NoSuchElementException when no recorded call has that path.
     */
    fun last(path: String): Call = calls.last { it.path == path }

    /**
     * Stops at once, without waiting for exchanges still in progress.
     */
    override fun close() = server.stop(0)
}
