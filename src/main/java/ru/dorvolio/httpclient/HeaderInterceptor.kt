/*
 * An OkHttp interceptor that rebuilds each request with fixed headers before passing it down the
 * chain.
 */
package ru.dorvolio.httpclient

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sets the given headers on every request, replacing any of the same name.
 */
class HeaderInterceptor(private val headers: Map<String, String>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Requests are immutable, so the headers go on a builder copied from the current request.
        val builder = chain.request().newBuilder()
        headers.forEach { (name, value) -> builder.header(name, value) }
        return chain.proceed(builder.build())
    }

    companion object {
        /**
         * Lets Java call HeaderInterceptor.userAgent(...) without going through Companion.
         */
        @JvmStatic
        fun userAgent(userAgent: String): Interceptor = HeaderInterceptor(mapOf("User-Agent" to userAgent))
    }
}
