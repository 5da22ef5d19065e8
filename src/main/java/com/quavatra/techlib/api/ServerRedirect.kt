/*
 * An OkHttp interceptor that reads the system property again on every request. Tests can therefore
 * set or clear it between calls without rebuilding the client.
 */
package com.quavatra.techlib.api

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The one setting that points the app at another server: when the system property
 * `dijitalayna.server` holds a base URL (e.g. http://127.0.0.1:8080), every request goes to its
 * scheme, host and port, keeping its own path and query. Unset, requests go where the code sends them.
 */
object ServerRedirect : Interceptor {
    const val PROPERTY = "dijitalayna.server"

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // When the property is unset, or holds text that HttpUrl.parse cannot read (it returns
        // null), the request passes through unchanged.
        val target = System.getProperty(PROPERTY)?.let { HttpUrl.parse(it) } ?: return chain.proceed(request)
        val url = request.url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
