/*
 * Gson-mapped form of a stored account, with an optional username, account id and nested token.
 */
package ru.dorvolio.auth.internal.storagev2

import com.google.gson.annotations.SerializedName

internal class AccountDto(
    @SerializedName("accountName")
    val username: String?,
    @SerializedName("account_id")
    val accountId: Long?,
    @SerializedName("token")
    val token: TokenDto?
)
