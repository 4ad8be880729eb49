/*
 * Looks up account info with the token's access token, then wraps the returned id and the same
 * token into an Anonymous account.
 */
package ru.dorvolio.auth.internal.usecase

import io.reactivex.Single

import ru.dorvolio.auth.data.Account
import ru.dorvolio.auth.data.Token

internal class ConvertTokenToAnonymousAccount(private val requestAccountInfo: RequestAccountInfo) {

    operator fun invoke(token: Token): Single<Account> {
        return requestAccountInfo(token.accessToken).map { accountInfo ->
            Account.Anonymous(accountId = accountInfo.accountId, token = token)
        }
    }
}
