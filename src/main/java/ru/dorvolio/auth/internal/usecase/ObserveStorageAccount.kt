/*
 * Binds one contractor id to AccountStorage.observe, giving the stored account now and after each
 * change.
 */
package ru.dorvolio.auth.internal.usecase

import io.reactivex.Observable

import ru.dorvolio.auth.data.Account
import ru.dorvolio.auth.internal.AccountStorage
import ru.dorvolio.monad.Option

internal class ObserveStorageAccount(private val contractorId: Long, private val accountStorage: AccountStorage) {

    operator fun invoke(): Observable<Option<Account>> = accountStorage.observe(contractorId)
}
