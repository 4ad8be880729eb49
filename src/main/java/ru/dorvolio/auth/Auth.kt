/*
 * Process-wide registry of ContractorAuth objects keyed by contractor id, built by a factory that
 * init creates from the "auth" shared preferences and the client. init must run before register,
 * because register uses the lateinit factory; init also clears every registration. The current map
 * and the chosen default account live in BehaviorSubjects, so a reader gets the latest value and
 * an observer sees each change.
 */
package ru.dorvolio.auth

import android.content.Context

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import ru.dorvolio.auth.data.AuthClient
import ru.dorvolio.auth.internal.AccountStorage
import ru.dorvolio.auth.internal.ContractorAuthFactory
import ru.dorvolio.monad.None
import ru.dorvolio.monad.Option

/**
 * Accounts per contractor. The auth servers become known after init: whoever reads them from the
 * registry calls register for each; the default one is the dorvolio auth.
 */
object Auth {

    private lateinit var factory: ContractorAuthFactory
    private val authApiUrls = mutableMapOf<Long, String>()
    private val contractorAuths = BehaviorSubject.createDefault<Map<Long, ContractorAuth>>(emptyMap())
    private val dorvolioAuth = BehaviorSubject.createDefault<Option<ContractorAuth>>(None)

    @Synchronized
    fun init(context: Context, authClient: AuthClient) {
        val preferences = context.getSharedPreferences("auth", Context.MODE_PRIVATE)
        factory = ContractorAuthFactory(AccountStorage(preferences), authClient)
        authApiUrls.clear()
        contractorAuths.onNext(emptyMap())
        dorvolioAuth.onNext(None)
    }

    /**
     * Registering a contractor again with the same address keeps its ContractorAuth.
     */
    @Synchronized
    fun register(contractorId: Long, authApiUrl: String, dorvolio: Boolean) {
        if (authApiUrls[contractorId] != authApiUrl) {
            authApiUrls[contractorId] = authApiUrl
            // A new map is published instead of mutating the old one, so subscribers receive a
            // fresh value. A changed address replaces the earlier ContractorAuth for that id.
            contractorAuths.onNext(contractorAuths.value!! + (contractorId to factory.create(contractorId, authApiUrl)))
        }
        if (dorvolio) {
            // The id was put in the map just above if it was missing, so the default points at
            // this contractor's current ContractorAuth.
            dorvolioAuth.onNext(Option(getContractorAuth(contractorId)))
        }
    }

    fun getContractorAuth(contractorId: Long): ContractorAuth? = contractorAuths.value!![contractorId]

    fun observeContractorAuth(contractorId: Long): Observable<Option<ContractorAuth>> {
        // Every map change is mapped to this contractor's entry wrapped in Option, and
        // distinctUntilChanged drops repeats of an equal value.
        return contractorAuths.map { Option(it[contractorId]) }.distinctUntilChanged()
    }

    fun getDorvolioAuth(): ContractorAuth? = dorvolioAuth.value!!.valueOrNull()

    fun observeDorvolioAuth(): Observable<Option<ContractorAuth>> = dorvolioAuth.distinctUntilChanged()
}
