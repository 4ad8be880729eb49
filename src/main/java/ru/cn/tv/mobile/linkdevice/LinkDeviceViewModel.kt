/*
 * Asks the account use case once, when the view model is built, for the address of the pin-code
 * entry page and exposes it as the linkUri output.
 */
package ru.cn.tv.mobile.linkdevice

import ru.cn.domain.account.AccountUseCase
import ru.cn.mvvm.view.RxViewModel
import ru.cn.mvvm.view.RxViewOutput
import ru.cn.mvvm.view.ViewOutput

/** The page where the code another device shows is entered, returning to the link callback. */
class LinkDeviceViewModel(useCase: AccountUseCase) : RxViewModel() {

    private val linkUri = RxViewOutput<String>(this)

    init {
        linkUri source useCase.urlToEnterPinCode("ptv29783051://callback")
    }

    fun linkUri(): ViewOutput<String> = linkUri.asOutput()
}
