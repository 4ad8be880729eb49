/*
 * Reads, writes and watches accounts per contractor in SharedPreferences. The V2 form is delegated
 * to AccountStorageV2, and the old key-per-field form is kept only for reading. Every save or
 * removal clears the old keys, then pushes the contractor id through a serialized subject, and
 * observe turns each id back into a fresh read.
 */
package ru.dorvolio.auth.internal

import android.content.SharedPreferences

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import ru.dorvolio.auth.data.Account
import ru.dorvolio.auth.data.Token
import ru.dorvolio.auth.internal.storagev2.AccountStorageV2
import ru.dorvolio.monad.Option

/**
 * Accounts per contractor. Accounts are saved in the V2 form; an account stored earlier as
 * access_token<id>, refresh_token<id> and account_name<id> is read with a V1 token until it is
 * saved again.
 */
class AccountStorage(private val sharedPreferences: SharedPreferences) {

    private val storageV2 = AccountStorageV2(sharedPreferences)
    /**
     * toSerialized lets onNext be called from several threads without interleaved emissions. A
     * PublishSubject replays nothing, so observe adds its own first read.
     */
    private val changes = PublishSubject.create<Long>().toSerialized()

    /**
     * The V2 entry wins when both forms exist; the V1 keys are consulted only when V2 has nothing.
     */
    operator fun get(contractorId: Long): Account? = storageV2[contractorId] ?: accountV1(contractorId)

    fun save(contractorId: Long, account: Account) {
        storageV2.save(contractorId, account)
        // Clearing the V1 keys after the V2 write means a later get cannot fall back to stale V1
        // data.
        removeV1(contractorId)
        changes.onNext(contractorId)
    }

    fun remove(contractorId: Long) {
        storageV2.remove(contractorId)
        removeV1(contractorId)
        changes.onNext(contractorId)
    }

    /**
     * The stored account now and after each save or removal. The changes are listened to before
     * the account is first read, so a save made in between (a setup the first read started) is
     * not missed.
     */
    fun observe(contractorId: Long): Observable<Option<Account>> {
        // Each emission rereads storage, so several quick saves may all report the latest stored
        // account.
        return changes.filter { it == contractorId }
            .mergeWith(Observable.just(contractorId))
            .map { Option(get(it)) }
    }

    private fun accountV1(contractorId: Long): Account? {
        val accessToken = sharedPreferences.getString("access_token$contractorId", null)
        val refreshToken = sharedPreferences.getString("refresh_token$contractorId", null)
        // Both tokens are required; an access token alone counts as no account.
        if (accessToken == null || refreshToken == null) {
            return null
        }
        val token = Token.V1(accessToken, refreshToken)
        // The stored name decides the type: present gives Personal, absent gives Anonymous. The V1
        // form kept no account id, so the id is null.
        return when (val username = sharedPreferences.getString("account_name$contractorId", null)) {
            null -> Account.Anonymous(null, token)
            else -> Account.Personal(null, token, username)
        }
    }

    private fun removeV1(contractorId: Long) {
        // apply updates the in-memory preferences at once and writes to disk later, so a following
        // get already sees the keys gone.
        sharedPreferences.edit()
            .remove("access_token$contractorId")
            .remove("refresh_token$contractorId")
            .remove("account_name$contractorId")
            .apply()
    }
}
