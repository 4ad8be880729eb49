/*
 * Stores one account per contractor id in SharedPreferences as a Gson JSON string. On save, an
 * Account is turned into AccountDto and TokenDto, and only a V2 token is accepted. On read, the
 * JSON is parsed back and rebuilt into an Account, or null if it cannot be rebuilt. The two
 * mappings share the same units: a lifetime in whole seconds and a creation time in Unix seconds.
 */
package ru.dorvolio.auth.internal.storagev2

import android.content.SharedPreferences

import com.google.gson.Gson
import com.soywiz.klock.DateTime
import com.soywiz.klock.seconds

import ru.dorvolio.auth.data.Account
import ru.dorvolio.auth.data.Token

internal class AccountStorageV2(private val sharedPreferences: SharedPreferences) {

    /**
     * Gives null when the token is absent or any of its fields is null; otherwise a null username
     * selects Anonymous.
     */
    private fun account(dto: AccountDto): Account? {
        val token = dto.token?.let(::token)
        return when {
            token == null -> null
            dto.username == null -> Account.Anonymous(dto.accountId, token)
            else -> Account.Personal(dto.accountId, token, dto.username)
        }
    }

    private fun dto(account: Account): AccountDto {
        // error() throws IllegalStateException here, so save stops before it opens an editor.
        if (account.token !is Token.V2) {
            error("Only token v2 is supported")
        }

        return when (account) {
            is Account.Anonymous -> {
                AccountDto(
                    username = null,
                    accountId = account.accountId,
                    token = dto(account.token)
                )
            }
            is Account.Personal -> {
                AccountDto(
                    username = account.username,
                    accountId = account.accountId,
                    token = dto(account.token)
                )
            }
        }
    }

    private fun dto(token: Token.V2): TokenDto {
        // Both values are cut to whole seconds: a 90.7 s lifetime is stored as 90, and createdAt
        // 12_345 ms is stored as 12, which is read back as 12_000 ms.
        return TokenDto(token.accessToken, token.refreshToken, token.timeToLive.seconds.toLong(), token.createdAt.unixMillisLong / 1000)
    }

    /**
     * For example, contractor 42 maps to the key "account42".
     */
    private fun preferencesKey(contractorId: Long): String {
        return "account$contractorId"
    }

    private fun token(dto: TokenDto): Token.V2? {
        // All four fields must be present, or the token is dropped and the account reads as null.
        return if (dto.accessToken == null || dto.refreshToken == null || dto.expiresInSeconds == null || dto.createdAtTimestampSeconds == null) {
            null
        } else {
            Token.V2(
                dto.accessToken, dto.refreshToken,
                dto.expiresInSeconds.seconds,
                DateTime.fromUnix(dto.createdAtTimestampSeconds * 1000L)
            )
        }
    }

    /**
     * A missing key gives null before parsing. A stored value whose token is incomplete also gives
     * null, through account().
     */
    operator fun get(contractorId: Long): Account? {
        return sharedPreferences.getString(preferencesKey(contractorId), null)?.let { json ->
            Gson().fromJson(json, AccountDto::class.java)
        }?.let(::account)
    }

    fun remove(contractorId: Long) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        sharedPreferences.edit().remove(preferencesKey(contractorId)).apply()
    }

    fun save(contractorId: Long, account: Account) {
        // The mapping runs first, so an account without a V2 token throws and nothing is written.
        val dto = dto(account)
        sharedPreferences.edit()
            .putString(preferencesKey(contractorId), dto.let(Gson()::toJson))
            .apply()
    }
}
