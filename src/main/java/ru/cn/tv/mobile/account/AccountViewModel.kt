package ru.cn.tv.mobile.account

import ru.cn.domain.account.AccountUseCase
import ru.cn.mvvm.view.RxViewModel
import ru.cn.mvvm.view.RxViewOutput
import ru.cn.mvvm.view.ViewOutput
import ru.cn.tv.mobile.Routable
import ru.dorvolio.auth.data.Account

/** The personal account's name; an anonymous account, as after logout, gives an empty name. */
class AccountViewModel(
    private val accountUseCase: AccountUseCase,
    private val router: Routable
) : RxViewModel() {

    private val account = RxViewOutput<String>(this)

    init {
        account source accountUseCase.account()
            .map { (it as? Account.Personal)?.username ?: "" }
    }

    fun account(): ViewOutput<String> = account.asOutput()

    fun linkDevice() = router.linkDevice()

    fun logout() = accountUseCase.logout()
}
