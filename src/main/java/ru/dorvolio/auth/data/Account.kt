/*
 * Sealed account type holding a token, with anonymous and personal forms. copyWith replaces only
 * the token and keeps the id and username, which refreshToken relies on.
 */
package ru.dorvolio.auth.data

/**
 * The account signed in with one contractor: anonymous until the user signs in, personal after.
 */
sealed class Account(val token: Token) {

    abstract fun copyWith(token: Token): Account

    class Anonymous(val accountId: Long?, token: Token) : Account(token) {
        override fun copyWith(token: Token): Account = Anonymous(accountId, token)
    }

    class Personal(val accountId: Long?, token: Token, val username: String) : Account(token) {
        override fun copyWith(token: Token): Account = Personal(accountId, token, username)
    }
}
