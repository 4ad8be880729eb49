/*
 * Calls onExpire once the given duration has passed since start(), and cancel() drops a pending
 * timer. Both methods push into a BehaviorSubject whose switchMap discards the previous timer, so
 * calling start() again restarts the countdown.
 */
package ru.dorvolio.cache

import android.annotation.SuppressLint
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import ru.dorvolio.monad.None
import ru.dorvolio.monad.Option
import ru.dorvolio.monad.Some

@SuppressLint("CheckResult")
class Expiration(
    timeInUnits: Long,
    timeUnit: TimeUnit,
    private val onExpire: () -> Unit
) {

    private val durationMillis = timeUnit.toMillis(timeInUnits)

    private val startMillisSubject = BehaviorSubject.createDefault<Option<Long>>(None)

    init {
        startMillisSubject.switchMap { startMillis ->
            if (startMillis.isNotEmpty) {
                // Time left from the recorded start: starting at 1000 ms with a 500 ms duration,
                // and now at 1200 ms, gives 300 ms.
                val millisLeft = startMillis.valueOrThrow() + durationMillis - currentMillis()
                Observable.timer(millisLeft, TimeUnit.MILLISECONDS)
            } else {
                Observable.never<Long>()
            }
        }.subscribe { onExpire() }
    }

    private fun currentMillis() = System.currentTimeMillis()

    fun cancel() = startMillisSubject.onNext(None)

    fun start() = startMillisSubject.onNext(Some(currentMillis()))
}
