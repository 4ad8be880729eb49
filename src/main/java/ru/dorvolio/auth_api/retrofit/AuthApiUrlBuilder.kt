/*
 * Builds the auth server's authorize page URL from a base address, and parses the code back out of
 * the redirect that page ends on.
 */
package ru.dorvolio.auth_api.retrofit

import android.net.Uri

import okhttp3.HttpUrl

/**
 * Addresses of the auth server's pages, which are opened in a browser rather than called.
 */
class AuthApiUrlBuilder(private val authApiUrl: String) {

    enum class AuthorizeType(val responseType: String) {
        /** Sign-in page that ends on the redirect URL with a code. */
        CODE("code"),
        /** Page where a signed-in user enters the code another device shows. */
        PIN_CODE("pin_code")
    }

    fun authorizeUrl(
        authorizeType: AuthorizeType,
        clientId: String,
        redirectUrl: String,
        anonymousAccessToken: String,
        deviceCode: String?
    ): String {
        val builder = HttpUrl.get(authApiUrl).resolve("authorize")!!.newBuilder()
            .addQueryParameter("response_type", authorizeType.responseType)
            .addQueryParameter("client_id", clientId)
            .addQueryParameter("redirect_uri", redirectUrl)
            .addQueryParameter("anonymous_token", anonymousAccessToken)
        // A null device code leaves the device_code parameter out entirely.
        if (deviceCode != null) {
            builder.addQueryParameter("device_code", deviceCode)
        }
        return builder.build().toString()
    }

    /**
     * The code of a redirect; null when the redirect carries an error or no code.
     */
    fun parseAuthorizeCode(url: String): String? {
        val uri = Uri.parse(url)
        // An opaque URI such as "mailto:x" has no query to read. Any error parameter rejects the
        // redirect even when a code is also present.
        if (!uri.isHierarchical || uri.getQueryParameter("error") != null) {
            return null
        }
        // An empty value, as in "?code=", counts as no code.
        return uri.getQueryParameter("code")?.takeIf { it.isNotEmpty() }
    }
}
