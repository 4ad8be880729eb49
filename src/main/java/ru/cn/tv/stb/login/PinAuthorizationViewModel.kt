/*
 * Drives the device-code sign-in. start asks the account use case for a code and shows its user
 * code. It then waits on completeDeviceCode for that same code and splits the boolean result into
 * the two outcome outputs. Views see only read-only outputs of the private RxViewOutput fields.
 */
package ru.cn.tv.stb.login

import io.reactivex.Observable
import ru.cn.domain.account.AccountUseCase
import ru.cn.mvvm.view.RxViewModel
import ru.cn.mvvm.view.RxViewOutput
import ru.cn.mvvm.view.ViewOutput

/**
 * Signs this device in by a code entered on another one: pinCode shows the code, then completed
 * says true once it is confirmed, or expired says true once it has run out.
 */
class PinAuthorizationViewModel(private val accountUseCase: AccountUseCase) : RxViewModel() {

    private val pinCode = RxViewOutput<String>(this)
    private val completed = RxViewOutput<Boolean>(this)
    private val expired = RxViewOutput<Boolean>(this)

    fun pinCode(): ViewOutput<String> = pinCode.asOutput()

    fun completed(): ViewOutput<Boolean> = completed.asOutput()

    fun expired(): ViewOutput<Boolean> = expired.asOutput()

    fun start() {
        unbindAll()

        // cache() lets pinCode and the completion step share one request, so the code shown is the
        // code being completed.
        val deviceCode = accountUseCase.deviceCode().cache()
        val signedIn: Observable<Boolean> = deviceCode
            .flatMap { accountUseCase.completeDeviceCode(it) }
            .cache()

        pinCode source deviceCode.map { it.userCode }
        completed source signedIn.filter { it }
        // A false result is the only thing that reaches expired, and it arrives there as true.
        expired source signedIn.filter { !it }.map { true }
    }
}
