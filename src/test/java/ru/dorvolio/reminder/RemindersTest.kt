/*
 * Tests the Reminders facade under Robolectric. Adding a telecast reminder schedules an alarm five
 * minutes before the start, and firing that alarm posts a notification whose tap opens the app
 * through ReminderReceiverActivity. A boot broadcast reschedules stored reminders and drops past
 * ones. setUp initialises the process-wide holder with a config whose last value, 7, is the id the
 * notification is later looked up under, and tearDown clears that holder so every test begins
 * uninitialised.
 */
package ru.dorvolio.reminder

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper

import com.soywiz.klock.DateTime
import com.soywiz.klock.hours
import com.soywiz.klock.minutes
import com.soywiz.klock.seconds

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import ru.dorvolio.reminder.internal.RemindersCore
import ru.dorvolio.reminder.internal.service.remindernotification.ReminderReceiverActivity
import ru.dorvolio.time.asHumanizedRemainingTime
import toothpick.Toothpick

@RunWith(RobolectricTestRunner::class)
class RemindersTest {

    private lateinit var context: Application
    private lateinit var alarmManager: AlarmManager

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The test later follows the notification's intent and checks it arrives at this action
        // and extra.
        Reminders.init(context, RemindersConfig(R.drawable.notification_icon, 0, 7), object : ReminderIntentFactory {
            override fun telecastIntent(context: Context, telecastId: Long) =
                Intent("app.home").putExtra("reminder.telecastId", telecastId)
        })
    }

    @After
    fun tearDown() {
        // Reminders is a process-wide holder; each test starts as a new process would.
        Toothpick.closeScope(Reminders)
        // Reflection sets the static instance field to null so that state from one test cannot
        // carry into the next.
        RemindersCore::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun reminderSetsAlarmThatShowsNotificationOpeningTheApp() {
        val start = DateTime.now() + 1.hours
        assertTrue(Reminders.canAddReminder(start).blockingFirst())
        Reminders.addReminder(Reminder.Telecast(42, "News", start)).blockingAwait()
        assertTrue(Reminders.hasTelecastReminder(42).blockingFirst())

        // The alarm manager shadow keeps the scheduled alarms, so the next one can be read without
        // any time passing.
        val alarm = shadowOf(alarmManager).nextScheduledAlarm!!
        // A start of now + 1 hour gives a trigger at now + 55 minutes.
        assertEquals((start - 5.minutes).unixMillisLong, alarm.triggerAtTime)
        // Sending the alarm's PendingIntent fires it at once, and idling the main looper lets the
        // receiver post the notification.
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()

        val notification = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .getNotification(7)
        assertEquals("Reminder", notification.extras.getString(Notification.EXTRA_TITLE))
        // The alarm is fired right away, so just under an hour remains, which rounds up to 60
        // minutes and reads as 1 hour.
        assertEquals("News starts in 1 hour", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Firing uses up the reminder, so it is no longer reported.
        assertFalse(Reminders.hasTelecastReminder(42).blockingFirst())

        // savedIntent is the intent wrapped by the notification's PendingIntent, and building the
        // activity from it shows where a tap leads.
        val opened = shadowOf(notification.contentIntent).savedIntent
        val activity = Robolectric.buildActivity(ReminderReceiverActivity::class.java, opened).create().get()
        val home = shadowOf(activity).nextStartedActivity
        assertEquals("app.home", home.action)
        assertEquals(42L, home.getLongExtra("reminder.telecastId", 0))
    }

    @Test
    fun bootReschedulesStoredAlarmsAndDropsPastOnes() {
        val start = DateTime.now() + 2.hours
        Reminders.addReminder(Reminder.Telecast(1, "Film", start)).blockingAwait()
        Reminders.addReminder(Reminder.Telecast(2, "Past", DateTime.now() - 1.minutes)).blockingAwait()
        // A reboot loses every alarm.
        for (alarm in shadowOf(alarmManager).scheduledAlarms) alarmManager.cancel(alarm.operation!!)

        // The boot broadcast should restore alarms only from what was stored.
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()

        val alarms = shadowOf(alarmManager).scheduledAlarms
        // Only the future reminder's alarm returns, at its start minus five minutes; the past one
        // is dropped from storage as well.
        assertEquals(listOf((start - 5.minutes).unixMillisLong), alarms.map { it.triggerAtTime })
        assertTrue(Reminders.hasTelecastReminder(1).blockingFirst())
        assertFalse(Reminders.hasTelecastReminder(2).blockingFirst())
    }

    @Test
    fun remainingTimeReadsInWholeMinutesRoundedUp() {
        assertEquals("2 hours 5 minutes", (2.hours + 5.minutes).asHumanizedRemainingTime(context))
        assertEquals("1 minute", 30.seconds.asHumanizedRemainingTime(context))
        // 2 h 59 min 30 s rounds up to 180 minutes and reads as 3 hours, just as 30 seconds rounds
        // up to 1 minute.
        assertEquals("3 hours", (2.hours + 59.minutes + 30.seconds).asHumanizedRemainingTime(context))
    }

    @Test
    fun startedTelecastCannotBeRemindedOf() {
        // A telecast that started one second ago has already begun, so no reminder can be added
        // for it.
        assertFalse(Reminders.canAddReminder(DateTime.now() - 1.seconds).blockingFirst())
    }
}
