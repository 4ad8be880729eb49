/*
 * Wraps the auth library for the app: every call first reads the registry's auth services on the
 * io scheduler, then uses the auth from Auth.getDorvolioAuth() for the account, device codes and
 * the pin-code page, or Auth.getContractorAuth for the code challenge. A missing auth arrives as
 * an IllegalStateException error in the returned stream rather than being thrown to the caller.
 */
package ru.cn.domain.account

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import ru.cn.api.ServiceLocator
import ru.cn.api.registry.replies.Service

import ru.dorvolio.auth.Auth
import ru.dorvolio.auth.ContractorAuth
import ru.dorvolio.auth.data.Account
import ru.dorvolio.auth.data.CodeAuthChallenge
import ru.dorvolio.auth.data.DeviceCode

/**
 * The user's account is that of the dorvolio auth; signing in with a code goes to the chosen
 * contractor's auth.
 */
class AccountUseCase {

    fun account(): Observable<Account> {
        // switchMap drops the previous account stream whenever a new auth value arrives; an empty
        // value ends the stream with an error.
        return authServices().andThen(Auth.observeDorvolioAuth()).switchMap { auth ->
            auth.valueOrNull()?.account() ?: Observable.error(IllegalStateException("No auth service"))
        }
    }

    fun logout() {
        // Does nothing when no auth is set up, and does not wait for the registry read.
        Auth.getDorvolioAuth()?.logout()
    }

    fun challenge(contractorId: Long, redirectUri: String): Observable<CodeAuthChallenge> {
        return contractorAuth(contractorId).flatMap { it.challenge(redirectUri) }.toObservable()
    }

    fun complete(challenge: CodeAuthChallenge, url: String): Observable<Boolean> {
        // The contractor comes from the challenge, so it must be completed with the challenge that
        // challenge() returned; any success maps to true and failures arrive as errors, not false.
        return contractorAuth(challenge.contractorId)
            .flatMap { it.complete(challenge, url) }
            .map { true }
            .toObservable()
    }

    /**
     * A code to show for signing this device in from another one.
     */
    fun deviceCode(): Observable<DeviceCode> = dorvolioAuth().flatMap { it.deviceCode() }.toObservable()

    /**
     * True once the code is confirmed and the account is personal; false when the code expired.
     */
    fun completeDeviceCode(deviceCode: DeviceCode): Observable<Boolean> {
        return dorvolioAuth().flatMap { it.signInWithDeviceCode(deviceCode) }.toObservable()
    }

    /**
     * The page where a code shown by another device is entered to sign that device in.
     */
    fun urlToEnterPinCode(redirectUrl: String): Observable<String> {
        return dorvolioAuth().flatMap { it.urlToEnterPinCode(redirectUrl) }.toObservable()
    }

    private fun dorvolioAuth(): Single<ContractorAuth> = authServices().andThen(Single.fromCallable {
        // Runs only after authServices completes, on the io thread it completed on; a null auth
        // becomes the stream's error.
        Auth.getDorvolioAuth() ?: throw IllegalStateException("No auth service")
    })

    private fun contractorAuth(contractorId: Long): Single<ContractorAuth> = authServices().andThen(Single.fromCallable {
        Auth.getContractorAuth(contractorId) ?: throw IllegalStateException("No auth service for contractor $contractorId")
    })

    /**
     * The registry's sign-in services reach Auth when the registry is first read.
     */
    private fun authServices(): Completable = Completable.fromAction {
        ServiceLocator.getRegistryServices(Service.Type.auth)
    }.subscribeOn(Schedulers.io())
}
