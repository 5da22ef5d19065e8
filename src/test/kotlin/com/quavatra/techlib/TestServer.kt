/*
 * Starts an in-process HTTP server on a free local port, records each request and answers with the
 * status and body the test's function returns. While it is open, the redirect property points at
 * it; close stops the server and clears the property. awaitMain polls a value while running the
 * main looper.
 */
package com.quavatra.techlib

import android.os.Looper
import com.quavatra.techlib.api.ServerRedirect
import com.sun.net.httpserver.HttpServer
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** An HTTP server on 127.0.0.1 that the app's clients reach through the setting, answering as the test says. */
class TestServer(private val answer: (Request) -> Pair<Int, String>) : AutoCloseable {
    class Request(val method: String, val path: String, val contentType: String?, val body: String)

    /**
     * Requests are added on the server's handler threads and read on the test thread, so a
     * copy-on-write list lets both sides use it without locking.
     */
    val requests = CopyOnWriteArrayList<Request>()
    /**
     * Port 0 lets the operating system pick a free port, which is read back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val request = Request(exchange.requestMethod, exchange.requestURI.toString(),
                exchange.requestHeaders.getFirst("Content-Type"), exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            requests.add(request)
            val (code, body) = answer(request)
            val bytes = body.toByteArray()
            // A body of length 0 makes this API use chunked encoding rather than send no body.
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    init {
        // The property is set in init, after the server property has started, because the port is
        // known only then.
        System.setProperty(ServerRedirect.PROPERTY, "http://127.0.0.1:${server.address.port}")
    }

    override fun close() {
        server.stop(0)
        System.clearProperty(ServerRedirect.PROPERTY)
    }
}

/** Runs the main looper until value() gives something. */
fun <T> awaitMain(timeoutMs: Long = 10_000, value: () -> T?): T {
    // Polls every 10 ms and throws AssertionError once the timeout, 10 s by default, has passed
    // without a non-null value.
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}
