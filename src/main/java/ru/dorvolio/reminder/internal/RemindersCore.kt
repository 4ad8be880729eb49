/*
 * Holds the one scope used by Reminders. Building it starts the reminder subscription, and init
 * refuses to run twice.
 */
package ru.dorvolio.reminder.internal

import ru.dorvolio.reminder.internal.domain.usecase.SubscribeReminders

import toothpick.Scope

class RemindersCore private constructor(val scope: Scope) {
    companion object {
        var instance: RemindersCore? = null
            private set

        fun init(scope: Scope) {
            // The guard keeps one scope per process.
            if (instance != null) throw IllegalStateException("Reminders already initialized!")
            instance = RemindersCore(scope)
        }
    }

    init {
        scope.getInstance(SubscribeReminders::class.java)
            .invoke()
    }
}
