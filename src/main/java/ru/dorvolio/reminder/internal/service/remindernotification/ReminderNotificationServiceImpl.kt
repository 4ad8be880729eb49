/*
 * Shows a high-importance notification for a reminder. showNotification wraps the work in a
 * Completable that runs on the Android main thread once it is subscribed. For a telecast it builds
 * a message from the remaining time and creates a PendingIntent to ReminderReceiverActivity with
 * its parent back stack. It then posts the notification under the id from RemindersConfig. Tapping
 * the notification and pressing its action button fire the same intent.
 */
package ru.dorvolio.reminder.internal.service.remindernotification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat

import com.soywiz.klock.DateTime
import com.soywiz.klock.TimeSpan

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers

import ru.dorvolio.reminder.R
import ru.dorvolio.reminder.Reminder
import ru.dorvolio.reminder.RemindersConfig
import ru.dorvolio.reminder.internal.domain.service.ReminderNotificationService
import ru.dorvolio.time.asHumanizedRemainingTime

class ReminderNotificationServiceImpl(
    private val context: Context,
    private val remindersConfig: RemindersConfig
) : ReminderNotificationService {

    companion object {
        private const val REMINDERS_CHANNEL_ID = "ru.dorvolio.reminder"
    }

    /**
     * Nothing is shown until subscription, and each subscription posts the notification again.
     */
    override fun showNotification(reminder: Reminder): Completable =
        Completable.fromAction {
            when (reminder) {
                is Reminder.Telecast -> showTelecastNotification(reminder)
            }
        }.subscribeOn(AndroidSchedulers.mainThread())

    private fun showTelecastNotification(reminder: Reminder.Telecast) {
        val activityPendingIntent = ReminderReceiverActivity.intent(context, reminder)
            .createPendingIntent(context)
        val title = context.getString(R.string.reminder_telecast_notification_title)
        val message = telecastNotificationMessage(reminder)
        val actionText = context.getString(R.string.reminder_telecast_notification_button)
        val notification = NotificationCompat.Builder(context, REMINDERS_CHANNEL_ID)
            .setSmallIcon(remindersConfig.notificationSmallIconRes)
            .setAutoCancel(true)
            .setColor(remindersConfig.notificationColor)
            .setContentIntent(activityPendingIntent)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .addAction(0, actionText, activityPendingIntent)
            .build()
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android O. Creating a channel whose id already
        // exists is allowed, so this can run for every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            with(NotificationChannel(REMINDERS_CHANNEL_ID, context.getString(R.string.notification_channel_title), NotificationManager.IMPORTANCE_HIGH)) {
                notificationManager.createNotificationChannel(this)
            }
        // The id is fixed, so a new reminder replaces any reminder notification still on screen.
        notificationManager.notify(remindersConfig.notificationId, notification)
    }

    @Suppress("INACCESSIBLE_TYPE")
    private fun telecastNotificationMessage(reminder: Reminder.Telecast): String {
        // Remaining time is measured when the notification is shown. With a start 90 minutes
        // ahead, the humanized span goes into the message. A zero or negative span means the
        // telecast has started, so the live message is chosen instead.
        val remainingTime = reminder.startDateTime - DateTime.now()
        return if (remainingTime > TimeSpan.ZERO) {
            val time = remainingTime.asHumanizedRemainingTime(context)
            context.getString(R.string.reminder_telecast_notification_message, reminder.title, time)
        } else
            context.getString(R.string.reminder_telecast_notification_live_message, reminder.title)
    }

    /**
     * The parent stack declared for ReminderReceiverActivity goes under it, so Back leads into the
     * app. Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
     * extras with this reminder's.
     */
    private fun Intent.createPendingIntent(context: Context): PendingIntent? {
        val stackBuilder = TaskStackBuilder.create(context)
            .addParentStack(ReminderReceiverActivity::class.java)
            .addNextIntent(this)
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
