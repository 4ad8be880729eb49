/*
 * Decides for each error whether a stream retries after a delay or rethrows. Errors that
 * errorFilter rejects rethrow at once, and with no filter every error can retry.
 */
package ru.dorvolio.errorhandling.rxaction

import io.reactivex.Single
import java.util.concurrent.TimeUnit
import ru.dorvolio.errorhandling.CodeRef
import timber.log.Timber

class Retry(
    private val retryCount: Int,
    private val delay: Long,
    private val delayTimeUnit: TimeUnit,
    private val codeRef: CodeRef,
    private val errorFilter: ((Throwable) -> Boolean)? = null
) : AbstractRetry() {

    private fun needRetry(error: Throwable) = errorFilter?.invoke(error) ?: true

    override fun decide(error: Throwable, errorsInARow: Int): Decision {
        return when {
            !needRetry(error) -> {
                Timber.d("Retry skipped: $error")
                Decision.ThrowError
            }

            // An error retries while errorsInARow is at most retryCount: with retryCount 3, a
            // count of 3 retries and 4 rethrows.
            errorsInARow > retryCount -> Decision.ThrowError

            else -> {
                Timber.d("Will retry {number=$errorsInARow, max=$retryCount, delay=$delay $delayTimeUnit, error=$error}\n$codeRef")
                // The Retry decision carries a timer of the configured delay.
                val single = Single.timer(delay, delayTimeUnit)
                Decision.Retry(single)
            }
        }
    }
}
