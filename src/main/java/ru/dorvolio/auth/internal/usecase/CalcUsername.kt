/*
 * Derives the display name for a personal account from account info.
 */
package ru.dorvolio.auth.internal.usecase

import ru.dorvolio.auth_api.dto.AccountInfoDto

internal class CalcUsername {

    /**
     * The login, or the account number when the server gives none.
     */
    operator fun invoke(accountInfo: AccountInfoDto): String {
        // A blank login such as " " falls back as well, so account id 42 gives "42".
        return accountInfo.login?.takeIf { it.isNotBlank() } ?: accountInfo.accountId.toString()
    }
}
