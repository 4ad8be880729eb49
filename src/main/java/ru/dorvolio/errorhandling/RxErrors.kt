/*
 * Retry policies for Rx requests, built from Retry and a test that separates transient errors from
 * final ones.
 */
package ru.dorvolio.errorhandling

import java.io.IOException
import java.util.concurrent.TimeUnit

import retrofit2.HttpException

import ru.dorvolio.errorhandling.rxaction.AbstractRetry
import ru.dorvolio.errorhandling.rxaction.Retry

object RxErrors {

    /**
     * For requests the user waits on: a lost connection or a server fault (5xx) is tried again up
     * to three times, a second apart; any other error is passed on at once.
     */
    fun <T> primaryRequestStrategy(): AbstractRetry = Retry(3, 1, TimeUnit.SECONDS, CodeRef(1), ::isTransient)

    /**
     * For example, an IOException or a 503 is retried, while a 404 fails at once.
     */
    private fun isTransient(error: Throwable) = error is IOException || (error is HttpException && error.code() >= 500)
}
