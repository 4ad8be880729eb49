/*
 * Builds an anonymous account as one Completable chain: request a token, map it, convert it, then
 * save it.
 */
package ru.dorvolio.auth.internal.usecase

import io.reactivex.Completable

internal class SetupAnonymousAccount(
    private val requestAnonymousToken: RequestAnonymousToken,
    private val mapToken: MapToken,
    private val convertTokenToAnonymousAccount: ConvertTokenToAnonymousAccount,
    private val saveAccount: SaveAccount
) {
    /**
     * Each step starts only after the previous one emits, so an error at any step ends the chain.
     */
    operator fun invoke(): Completable = requestAnonymousToken()
        .flatMap(mapToken::invoke)
        .flatMap(convertTokenToAnonymousAccount::invoke)
        .flatMapCompletable(saveAccount::invoke)
}
