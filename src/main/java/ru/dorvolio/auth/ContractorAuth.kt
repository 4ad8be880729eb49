/*
 * Ties one contractor's stored account to the auth server's token endpoints. The constructor wires
 * the use-case objects once: token mapping, account saving and account info are shared by the
 * anonymous setup, migration, refresh and sign-in paths. Reads start from observeAccount. The
 * sign-in flows (challenge then complete, or deviceCode then signInWithDeviceCode) exchange a
 * grant for a token. That token is mapped, turned into a personal account and saved, and each save
 * reaches observers through AccountStorage.
 */
package ru.dorvolio.auth

import java.util.concurrent.TimeUnit

import io.reactivex.Observable
import io.reactivex.Single

import okhttp3.Call

import ru.dorvolio.auth.data.Account
import ru.dorvolio.auth.data.AuthClient
import ru.dorvolio.auth.data.CodeAuthChallenge
import ru.dorvolio.auth.data.DeviceCode
import ru.dorvolio.auth.internal.AccountStorage
import ru.dorvolio.auth.internal.usecase.CalcUsername
import ru.dorvolio.auth.internal.usecase.ConvertTokenToAnonymousAccount
import ru.dorvolio.auth.internal.usecase.ConvertTokenToPersonalAccount
import ru.dorvolio.auth.internal.usecase.GetDeviceCode
import ru.dorvolio.auth.internal.usecase.GetUrlToEnterPinCode
import ru.dorvolio.auth.internal.usecase.MapDeviceCode
import ru.dorvolio.auth.internal.usecase.MapToken
import ru.dorvolio.auth.internal.usecase.MigrateAccountToV2
import ru.dorvolio.auth.internal.usecase.ObserveAccount
import ru.dorvolio.auth.internal.usecase.ObserveStorageAccount
import ru.dorvolio.auth.internal.usecase.ParseAuthChallengeCode
import ru.dorvolio.auth.internal.usecase.RequestAccountInfo
import ru.dorvolio.auth.internal.usecase.RequestAnonymousToken
import ru.dorvolio.auth.internal.usecase.RequestCodeToken
import ru.dorvolio.auth.internal.usecase.RequestDeviceCode
import ru.dorvolio.auth.internal.usecase.RequestDeviceCodeToken
import ru.dorvolio.auth.internal.usecase.RequestRefreshedToken
import ru.dorvolio.auth.internal.usecase.SaveAccount
import ru.dorvolio.auth.internal.usecase.SetupAnonymousAccount
import ru.dorvolio.auth_api.dto.TokenDto
import ru.dorvolio.auth_api.retrofit.AuthApi
import ru.dorvolio.auth_api.retrofit.AuthApiUrlBuilder
import ru.dorvolio.httpclient.HttpClient

/**
 * The account of one contractor: anonymous from first use, personal once the user signs in.
 */
class ContractorAuth(
    private val contractorId: Long,
    private val authClient: AuthClient,
    authApi: AuthApi,
    private val authApiUrlBuilder: AuthApiUrlBuilder,
    private val accountStorage: AccountStorage
) {
    private val mapToken = MapToken()
    private val saveAccount = SaveAccount(contractorId, accountStorage)
    private val requestAccountInfo = RequestAccountInfo(authApi)
    private val requestRefreshedToken = RequestRefreshedToken(authApi, authClient)
    /**
     * The account observer is built from three parts: the storage stream, an anonymous setup
     * (anonymous token request, token mapping, account info lookup, save), and a V1-to-V2
     * migration built from refresh, mapping and save.
     */
    private val observeAccount = ObserveAccount(
        ObserveStorageAccount(contractorId, accountStorage),
        SetupAnonymousAccount(
            RequestAnonymousToken(authApi, authClient), mapToken,
            ConvertTokenToAnonymousAccount(requestAccountInfo), saveAccount
        ),
        MigrateAccountToV2(requestRefreshedToken, mapToken, saveAccount)
    )
    private val convertTokenToPersonalAccount = ConvertTokenToPersonalAccount(requestAccountInfo, CalcUsername())
    private val parseAuthChallengeCode = ParseAuthChallengeCode(contractorId, authApiUrlBuilder)
    private val requestCodeToken = RequestCodeToken(authApi, authClient)
    private val getDeviceCode = GetDeviceCode(RequestDeviceCode(authApi, authClient), MapDeviceCode())
    private val requestDeviceCodeToken = RequestDeviceCodeToken(authApi, authClient)
    private val getUrlToEnterPinCode = GetUrlToEnterPinCode(observeAccount, authApiUrlBuilder, authClient)
    /**
     * The interceptor holds this instance so it can reach its account and refresh when requests
     * are sent.
     */
    private val interceptor = ContractorAuthInterceptor(this)

    /**
     * Each subscription invokes observeAccount afresh and yields the account and its later
     * changes.
     */
    fun account(): Observable<Account> = observeAccount()

    /**
     * Only the first emitted account is taken; if the stream completes empty, firstOrError signals
     * an error.
     */
    fun currentAccount(): Single<Account> = observeAccount().firstOrError()

    /**
     * Reads storage directly, so it returns null when nothing is stored yet instead of setting up
     * an anonymous account.
     */
    fun currentAccountOrNull(): Account? = accountStorage[contractorId]

    /**
     * Saves and returns the current account with a new access token.
     */
    fun refreshToken(): Single<Account> {
        // The refreshed token is mapped, then copied into the same account type, which keeps the
        // id and username. The result is saved before it is returned.
        return currentAccount().flatMap { account ->
            requestRefreshedToken(account.token)
                .flatMap(mapToken::invoke)
                .map(account::copyWith)
        }.flatMap(::saved)
    }

    /**
     * Requests made through it carry the account's access token, refreshed once on a Bearer 401.
     */
    fun callFactory(): Call.Factory {
        // A new client is built on each call, and the same interceptor serves both as interceptor
        // and as authenticator.
        return HttpClient.Builder()
            .addInterceptor(interceptor)
            .setAuthenticator(interceptor)
            .build()
            .callFactory()
    }

    fun challenge(redirectUrl: String): Single<CodeAuthChallenge> {
        // The current account's access token goes to the page as anonymous_token whatever the
        // account type, and no device code is sent.
        return currentAccount().map { account ->
            val authUrl = authApiUrlBuilder.authorizeUrl(
                authorizeType = AuthApiUrlBuilder.AuthorizeType.CODE,
                clientId = authClient.clientId,
                redirectUrl = redirectUrl,
                anonymousAccessToken = account.token.accessToken,
                deviceCode = null
            )
            CodeAuthChallenge(contractorId, authUrl, redirectUrl)
        }
    }

    /**
     * Exchanges the code that the challenge's page redirected with for a personal account.
     */
    fun complete(challenge: CodeAuthChallenge, resultUrl: String): Single<Account> {
        // The current account is read only after the code is parsed from resultUrl. Only an
        // anonymous account passes its access token to the code exchange; a personal one sends
        // null.
        return parseAuthChallengeCode(challenge, resultUrl).flatMap { code ->
            currentAccount().flatMap { account ->
                requestCodeToken(code, challenge.redirectUrl, anonymousToken(account))
            }
        }.flatMap(::personalAccount)
    }

    fun deviceCode(): Single<DeviceCode> = getDeviceCode()

    /**
     * Waits until the code is confirmed on another device, then gives true with the personal
     * account saved; gives false once the code has expired.
     */
    fun signInWithDeviceCode(deviceCode: DeviceCode): Single<Boolean> {
        return currentAccount().flatMap { account ->
            awaitDeviceCodeToken(deviceCode, anonymousToken(account))
        }.flatMap { tokenDto ->
            if (tokenDto.error == "expired_token") {
                Single.just(false)
            } else {
                personalAccount(tokenDto).map { true }
            }
        }
    }

    /**
     * Address of the page where the code shown by another device is entered, for this account.
     */
    fun urlToEnterPinCode(redirectUrl: String): Single<String> = getUrlToEnterPinCode(redirectUrl)

    /**
     * The account is forgotten; a new anonymous one is set up on next use.
     */
    fun logout() = accountStorage.remove(contractorId)

    private fun awaitDeviceCodeToken(deviceCode: DeviceCode, anonymousToken: String?): Single<TokenDto> {
        // Polls recursively. While the server answers authorization_pending, the next poll is
        // subscribed intervalSeconds later, so with an interval of 5 the second request goes out 5
        // seconds after the first reply. Any other reply ends the loop. expiresInSeconds is not
        // used here, so expiry shows up only as the server's expired_token answer.
        return requestDeviceCodeToken(deviceCode.deviceCode, anonymousToken).flatMap { tokenDto ->
            if (tokenDto.error == "authorization_pending") {
                awaitDeviceCodeToken(deviceCode, anonymousToken)
                    .delaySubscription(deviceCode.intervalSeconds, TimeUnit.SECONDS)
            } else {
                Single.just(tokenDto)
            }
        }
    }

    private fun personalAccount(tokenDto: TokenDto): Single<Account> {
        // Turns a token reply into a saved Personal account in three steps: mapping, an account
        // info lookup through convertTokenToPersonalAccount, then the save.
        return mapToken(tokenDto)
            .flatMap(convertTokenToPersonalAccount::invoke)
            .flatMap(::saved)
    }

    /**
     * The storage write runs first, then the same account is emitted, so storage observers are
     * notified before the caller receives it.
     */
    private fun saved(account: Account): Single<Account> = saveAccount(account).toSingleDefault(account)

    /**
     * Returns null for a personal account, so sign-in requests carry an anonymous token only from
     * an anonymous account.
     */
    private fun anonymousToken(account: Account): String? = (account as? Account.Anonymous)?.token?.accessToken
}
