/*
 * Provides one shared stream of the current account, driven by storage. A missing account triggers
 * anonymous setup and a V1-token account triggers migration. Both emit nothing themselves, so only
 * an account with another token type is emitted.
 */
package ru.dorvolio.auth.internal.usecase

import io.reactivex.Observable

import ru.dorvolio.auth.data.Account
import ru.dorvolio.auth.data.Token

internal class ObserveAccount(
    private val observeStorageAccount: ObserveStorageAccount,
    private val setupAnonymousAccount: SetupAnonymousAccount,
    private val migrateAccountToV2: MigrateAccountToV2
) {

    /**
     * Built once at construction, so every call to invoke returns the same shared stream.
     */
    private val sharedObservable: Observable<Account> = createSharedObservable()

    private fun createSharedObservable(): Observable<Account> {
        // switchMap disposes any setup or migration still running when storage emits a new value.
        return observeStorageAccount().switchMap { storageAccountOption ->
            when (val account = storageAccountOption.valueOrNull()) {
                null -> setupAnonymousAccount().andThen(Observable.empty())
                else -> {
                    when (account.token) {
                        is Token.V1 -> {
                            migrateAccountToV2(account).andThen(Observable.empty())
                        }
                        else -> {
                            Observable.just(account)
                        }
                    }
                }
            }
        }.replay(1).refCount()
    }

    operator fun invoke(): Observable<Account> = sharedObservable
}
