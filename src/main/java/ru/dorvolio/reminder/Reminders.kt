/*
 * Public entry point of the reminder library. init opens a Toothpick scope keyed on this object,
 * installs RemindersModule into it and hands the scope to RemindersCore. The other functions each
 * look up one use case from that scope and invoke it, so init must run first.
 */
package ru.dorvolio.reminder

import android.content.Context

import com.soywiz.klock.DateTime

import io.reactivex.Completable
import io.reactivex.Observable

import ru.dorvolio.reminder.internal.RemindersCore
import ru.dorvolio.reminder.internal.RemindersModule
import ru.dorvolio.reminder.internal.domain.usecase.AddReminder
import ru.dorvolio.reminder.internal.domain.usecase.CanAddReminder
import ru.dorvolio.reminder.internal.domain.usecase.HasTelecastReminder
import ru.dorvolio.reminder.internal.domain.usecase.RemoveTelecastReminder

import toothpick.Toothpick

object Reminders {

    /**
     * Throws IllegalStateException instead of yielding null, so a call made before init fails at
     * once with a hint.
     */
    private inline val core: RemindersCore
        get() = RemindersCore.instance
            ?: throw IllegalStateException("Reminders not initialized! Did you call Reminders.init(...)?")

    fun init(appContext: Context, config: RemindersConfig, reminderIntentFactory: ReminderIntentFactory) {
        val scope = Toothpick.openScope(this)
        scope.installModules(RemindersModule(appContext, config, reminderIntentFactory))
        // Runs after the module is installed because RemindersCore resolves SubscribeReminders
        // from the scope as soon as it is built. A second init throws here.
        RemindersCore.init(scope)
    }

    fun canAddReminder(startDateTime: DateTime): Observable<Boolean> =
        core.scope.getInstance(CanAddReminder::class.java)
            .invoke(startDateTime)

    fun addReminder(reminder: Reminder): Completable =
        core.scope.getInstance(AddReminder::class.java)
            .invoke(reminder)

    fun hasTelecastReminder(telecastId: Long): Observable<Boolean> =
        core.scope.getInstance(HasTelecastReminder::class.java)
            .invoke(telecastId)

    fun removeTelecastReminder(telecastId: Long): Completable =
        core.scope.getInstance(RemoveTelecastReminder::class.java)
            .invoke(telecastId)

}
