/*
 * Builds ContractorAuth instances, each talking to its own Retrofit-backed AuthApi. Every created
 * instance shares the account storage and auth client given to the factory. Each create call
 * builds a fresh Retrofit and HTTP client for the given URL.
 */
package ru.dorvolio.auth.internal

import java.util.Locale

import okhttp3.Call

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import ru.dorvolio.auth.ContractorAuth
import ru.dorvolio.auth.data.AuthClient
import ru.dorvolio.auth_api.retrofit.AuthApi
import ru.dorvolio.auth_api.retrofit.AuthApiUrlBuilder
import ru.dorvolio.httpclient.HeaderInterceptor
import ru.dorvolio.httpclient.HttpClient

class ContractorAuthFactory(
        private val accountStorage: AccountStorage,
        private val authClient: AuthClient
) {

    /**
     * The same authApiUrl feeds both the Retrofit service and the URL builder.
     */
    fun create(contractorId: Long, authApiUrl: String): ContractorAuth {
        return ContractorAuth(
                contractorId,
                authClient,
                authApi(authApiUrl),
                AuthApiUrlBuilder(authApiUrl),
                accountStorage
        )
    }

    private fun authApi(authApiUrl: String): AuthApi {
        // Retrofit rejects a base URL that does not end in '/'. Gson parses bodies, and the
        // RxJava2 adapter lets AuthApi methods return Rx types.
        val retrofit = Retrofit.Builder()
                .baseUrl(authApiUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callFactory(callFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()

        return retrofit.create(AuthApi::class.java)
    }

    private fun callFactory(): Call.Factory {
        // The network interceptor adds a User-Agent and the default locale's language code, for
        // example "ru", as Accept-Language.
        return HttpClient.Builder()
                .addNetworkInterceptor(HeaderInterceptor(mapOf(
                        "User-Agent" to HttpClient.defaultUserAgent(),
                        "Accept-Language" to Locale.getDefault().language
                )))
                .build()
                .callFactory()
    }
}
