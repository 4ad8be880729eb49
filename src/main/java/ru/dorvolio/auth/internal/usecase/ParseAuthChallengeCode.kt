/*
 * Takes the authorization code out of a result URL, but only for a challenge issued for this
 * contractor id. Otherwise it returns an IllegalArgumentException as a failed Single.
 */
package ru.dorvolio.auth.internal.usecase

import io.reactivex.Single

import ru.dorvolio.auth.data.CodeAuthChallenge
import ru.dorvolio.auth_api.retrofit.AuthApiUrlBuilder

internal class ParseAuthChallengeCode(private val contractorId: Long, private val authApiUrlBuilder: AuthApiUrlBuilder) {

    operator fun invoke(challenge: CodeAuthChallenge, resultUrl: String): Single<String> {
        // The URL is parsed before the checks. Even so, a contractor mismatch is reported first,
        // for example challenge 7 against this 5, even if the code is also missing.
        val code =  authApiUrlBuilder.parseAuthorizeCode(resultUrl)
        return when {
            challenge.contractorId != contractorId -> {
                Single.error(IllegalArgumentException("CodeAuthChallenge contractorId (${challenge.contractorId}) not matches this contractorId ($contractorId)"))
            }
            code == null -> {
                Single.error(IllegalArgumentException("Code not found in url: $resultUrl"))
            }
            else -> {
                Single.just(code)
            }
        }
    }
}
