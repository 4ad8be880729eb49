/*
 * Retry policies: a subclass decides for each error whether to fail or wait, and forSingle turns
 * that decision into retryWhen on a Single.
 */
package ru.dorvolio.errorhandling.rxaction

import io.reactivex.Single
import io.reactivex.SingleTransformer

abstract class AbstractRetry {

    sealed class Decision {
        object ThrowError : Decision()
        class Retry(val delay: Single<Long>) : Decision()
    }

    /**
     * errorsInARow is 1 for the first error, 2 for the second, and so on.
     */
    abstract fun decide(error: Throwable, errorsInARow: Int): Decision

    /**
     * Resubscribes after each error that decide() lets retry, once its delay has passed; the count
     * of errors in a row starts at one for each subscription.
     */
    fun <T> forSingle(): SingleTransformer<T, T> = SingleTransformer { single ->
        single.retryWhen { errors ->
            var errorsInARow = 0
            // When a Retry's delay emits, retryWhen resubscribes; an error Single ends the chain
            // with the original throwable.
            errors.flatMapSingle { error ->
                when (val decision = decide(error, ++errorsInARow)) {
                    is Decision.Retry -> decision.delay
                    Decision.ThrowError -> Single.error<Long>(error)
                }
            }
        }
    }
}
