/*
 * Moves a stored account onto a fresh V2 token. It refreshes the account's current token, maps the
 * response, copies the account with the new token and saves it.
 */
package ru.dorvolio.auth.internal.usecase

import io.reactivex.Completable

import ru.dorvolio.auth.data.Account

internal class MigrateAccountToV2(
    private val requestRefreshedToken: RequestRefreshedToken,
    private val mapToken: MapToken,
    private val saveAccount: SaveAccount
) {

    operator fun invoke(account: Account): Completable {
        // Each step runs only after the previous one succeeds. Any error, such as a server error
        // from MapToken, ends the Completable without saving.
        return requestRefreshedToken(account.token)
            .flatMap { tokenDto ->
                mapToken(tokenDto)
            }
            .map { newToken ->
                account.copyWith(newToken)
            }
            .flatMapCompletable { accountWithNewToken ->
                saveAccount(accountWithNewToken)
            }
    }
}
