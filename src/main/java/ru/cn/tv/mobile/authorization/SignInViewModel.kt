/*
 * Drives sign-in. init requests a challenge for the contractor id, keeps it, and emits its auth
 * URL on address. proceedAuthorization completes that challenge with the callback URL and emits on
 * completed. It needs the challenge to have arrived, because challenge is lateinit.
 */
package ru.cn.tv.mobile.authorization

import android.os.Bundle
import ru.cn.domain.account.AccountUseCase
import ru.cn.mvvm.view.RxViewModel
import ru.cn.mvvm.view.RxViewOutput
import ru.cn.mvvm.view.ViewOutput
import ru.dorvolio.auth.data.CodeAuthChallenge

class SignInViewModel(
    private val arguments: Bundle,
    private val useCase: AccountUseCase
) : RxViewModel() {

    private lateinit var challenge: CodeAuthChallenge
    private val completed = RxViewOutput<Boolean>(this)
    private val address = RxViewOutput<String>(this)

    fun address(): ViewOutput<String> = address.asOutput()

    fun completed(): ViewOutput<Boolean> = completed.asOutput()

    fun proceedAuthorization(url: String) {
        completed source useCase.complete(challenge, url)
    }

    init {
        // Bundle.getLong returns 0 if the key is missing.
        address source useCase.challenge(arguments.getLong("contractor"),
            "ptv29783051://callback")
            .doOnNext { challenge = it }
            .map { it.authUrl }
    }
}
