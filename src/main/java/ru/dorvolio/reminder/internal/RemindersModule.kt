/*
 * Toothpick bindings for the reminders scope. The app's context, config and intent factory are
 * bound as they are given. One private preferences file, one Gson and one AlarmScheduler are
 * created here and shared by every lookup. The two service interfaces resolve to their
 * implementations, and only ReminderService is made a singleton in the scope.
 */
package ru.dorvolio.reminder.internal

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import ru.dorvolio.reminder.ReminderIntentFactory
import ru.dorvolio.reminder.RemindersConfig
import ru.dorvolio.reminder.internal.domain.service.ReminderNotificationService
import ru.dorvolio.reminder.internal.domain.service.ReminderService
import ru.dorvolio.reminder.internal.service.reminder.ReminderServiceImpl
import ru.dorvolio.reminder.internal.service.reminder.alarmscheduler.AlarmScheduler
import ru.dorvolio.reminder.internal.service.remindernotification.ReminderNotificationServiceImpl
import toothpick.config.Module

internal class RemindersModule(appContext: Context, config: RemindersConfig, reminderIntentFactory: ReminderIntentFactory) : Module() {
    init {
        bind(Context::class.java).toInstance(appContext)
        bind(RemindersConfig::class.java).toInstance(config)
        bind(ReminderIntentFactory::class.java).toInstance(reminderIntentFactory)
        // Every SharedPreferences lookup in this scope gets this single private file, named after
        // the package.
        bind(SharedPreferences::class.java)
            .toInstance(appContext.getSharedPreferences("ru.dorvolio.reminder", Context.MODE_PRIVATE))
        bind(Gson::class.java).toInstance(Gson())
        bind(AlarmScheduler::class.java).toInstance(AlarmScheduler(appContext))
        // The service holds the stream of fired reminders, so every lookup must share one.
        bind(ReminderService::class.java).to(ReminderServiceImpl::class.java).singletonInScope()
        bind(ReminderNotificationService::class.java).to(ReminderNotificationServiceImpl::class.java)
    }
}
