/*
 * Reads the clock on each subscription, so a start time equal to now gives false.
 */
package ru.dorvolio.reminder.internal.domain.usecase

import com.soywiz.klock.DateTime
import io.reactivex.Observable

class CanAddReminder {
    /** Only a telecast that has not started yet can be reminded of. */
    operator fun invoke(startDateTime: DateTime): Observable<Boolean> =
        Observable.fromCallable { startDateTime > DateTime.now() }
}
