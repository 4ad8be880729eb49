/*
 * Builds a personal account by fetching account info with the token's access token. The result
 * combines the returned account id, a username computed from that info, and the original token,
 * which is left unchanged.
 */
package ru.dorvolio.auth.internal.usecase

import io.reactivex.Single

import ru.dorvolio.auth.data.Account
import ru.dorvolio.auth.data.Token

internal class ConvertTokenToPersonalAccount(
    private val requestAccountInfo: RequestAccountInfo,
    private val calcUsername: CalcUsername
) {

    operator fun invoke(token: Token): Single<Account.Personal> {
        return requestAccountInfo(token.accessToken).map { accountInfo ->
            Account.Personal(
                accountId = accountInfo.accountId,
                token = token,
                username = calcUsername(accountInfo)
            )
        }
    }
}
