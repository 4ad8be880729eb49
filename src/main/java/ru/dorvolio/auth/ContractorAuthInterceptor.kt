/*
 * Adds the current token as the access_token query parameter to each outgoing request. On a Bearer
 * 401 it refreshes the token once and retries. OkHttp calls intercept for every request and calls
 * authenticate on auth failures. Returning null there gives up and passes the failing response on.
 * Both paths block the calling thread on the Rx results from ContractorAuth.
 */
package ru.dorvolio.auth

import okhttp3.Authenticator
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

import ru.dorvolio.auth.data.Token

internal class ContractorAuthInterceptor(
        private val contractorAuth: ContractorAuth
) : Authenticator, Interceptor {

    companion object {
        const val WWW_AUTHENTICATE_HEADER = "WWW-Authenticate"
    }

    /**
     * Blocks while the token is refreshed.
     */
    override fun authenticate(route: Route?, response: Response): Request? {
        return when {
            // Any prior response means this request was already retried or redirected. For
            // example, the first 401 has 0 priors, but a 401 after the refreshed retry has 1, so
            // it gives up instead of looping.
            retryCount(response) > 0 -> null
            response.code() != 401 -> null
            // A missing header counts as not Bearer.
            !isBearerAuth(response) -> null
            else -> {
                val token = refreshTokenBlocking()

                requestWithToken(response.request(), token)
            }
        }
    }

    private fun getCurrentTokenBlocking() = contractorAuth.currentAccount().blockingGet().token

    private fun refreshTokenBlocking() = contractorAuth.refreshToken().blockingGet().token

    /**
     * Walks the priorResponse chain: response → prior → prior yields 2.
     */
    private tailrec fun retryCount(response: Response, retryAccumulator: Int = 0): Int {
        return if (response.priorResponse() != null)
            retryCount(response.priorResponse()!!, retryAccumulator + 1)
        else
            retryAccumulator
    }

    private fun isBearerAuth(response: Response): Boolean {
        return response.header(WWW_AUTHENTICATE_HEADER)?.startsWith("Bearer") ?: false
    }

    private fun requestWithToken(request: Request, token: Token): Request {
        return request.newBuilder()
                .url(urlWithToken(request.url(), token))
                .build()
    }

    /**
     * setQueryParameter replaces any existing access_token value. A retried request therefore
     * carries only the refreshed token, not both.
     */
    private fun urlWithToken(url: HttpUrl, token: Token): HttpUrl {
        return url.newBuilder()
                .setQueryParameter("access_token", token.accessToken)
                .build()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // Blocks until the stored account is available.
        val token = getCurrentTokenBlocking()

        val request = requestWithToken(chain.request(), token)
        val response = chain.proceed(request)

        return response
    }
}
