/*
 * Wraps the storage write in a Completable: nothing is saved until it is subscribed, and each
 * subscription saves again.
 */
package ru.dorvolio.auth.internal.usecase

import io.reactivex.Completable

import ru.dorvolio.auth.data.Account
import ru.dorvolio.auth.internal.AccountStorage

internal class SaveAccount(private val contractorId: Long, private val accountStorage: AccountStorage) {

    operator fun invoke(account: Account): Completable = Completable.fromAction {
        accountStorage.save(contractorId, account)
    }
}
