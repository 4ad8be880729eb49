/*
 * Handles Firebase data messages: it tracks a push view when a numeric pdid is present and, on
 * non-TV devices, turns the message into a system notification. onMessageReceived reads gcm_title
 * and gcm_message. notificationIntent copies every data entry into extras for StartActivity, and
 * pendingIntent wraps that intent with StartActivity's parent stack. notification builds the
 * notification, and showNotification creates the channel on API 26+ and posts it. Each post uses
 * the same id, so a newer push replaces the one still displayed.
 */
package ru.cn.api.googlepush

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.NotificationCompat
import android.support.v4.app.TaskStackBuilder

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import ru.cn.domain.statistics.dorvolio.DorvolioTracker
import ru.cn.tv.StartActivity
import ru.cn.utils.Utils
import ru.onlain.tv.mobile.moe.R

class FcmListenerService : FirebaseMessagingService() {

    /**
     * The builder and the channel created in showNotification share this id; on API 26+ a
     * notification appears only if its channel id matches a created channel.
     */
    private val PUSH_CHANNEL_ID = "PUSH_CHANNEL_ID"
    private val MOST_RECENT_PUSH_NOTIFICATION_ID = 123

    private fun notification(title: String, notificationText: String, intent: Intent): Notification {
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(applicationContext, PUSH_CHANNEL_ID)
        builder.setSmallIcon(R.drawable.abc_control_background_material)
        builder.setAutoCancel(true)
        builder.setContentIntent(pendingIntent(intent))
        builder.setContentText(notificationText)
        builder.setContentTitle(title)
        return builder.build()

    }

    /**
     * Each remote pair becomes a string extra; e.g. {"gcm_message": "Hi", "x": "1"} gives
     * StartActivity the extras gcm_message and x.
     */
    private fun notificationIntent(remoteData: Map<String, String>) : Intent {
        val data = Bundle()
        remoteData.entries.forEach {
            data.putString(it.key, it.value)
        }

        return Intent(applicationContext, StartActivity::class.java).putExtras(data)
    }

    private fun pendingIntent(intent: Intent): PendingIntent {
        val stackBuilder: TaskStackBuilder = TaskStackBuilder.create(applicationContext)
        stackBuilder.addParentStack(StartActivity::class.java)
        stackBuilder.addNextIntent(intent)
        // Request code 0 with FLAG_UPDATE_CURRENT makes each push reuse the same PendingIntent and
        // replace its extras with the latest data.
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)!!
    }

    private fun showNotification(notification: Notification?) {

        if (notification != null) {
            val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // NotificationChannel exists only from API 26, and creating a channel whose id already
            // exists does not add a second one, so this runs on every push.
            if (Build.VERSION.SDK_INT >= 26) {
                val channel: NotificationChannel = NotificationChannel(PUSH_CHANNEL_ID, applicationContext.getString(R.string.application_name), NotificationManager.IMPORTANCE_HIGH)
                notificationManager.createNotificationChannel(channel)
            }

            notificationManager.notify(MOST_RECENT_PUSH_NOTIFICATION_ID, notification)
        }
    }

    override fun onMessageReceived(message: RemoteMessage?) {
        message?.data?.let { data ->
            data["pdid"]?.toLongOrNull()?.let {
                pushId -> DorvolioTracker.pushView(pushId)
            }
            // On TV no notification is shown, but the push view above is still tracked.
            if(!Utils.isTV()) {
                var title = data["gcm_title"]

                if (title == null) {
                    title = applicationContext.getString(R.string.application_name)
                }

                val msg = data["gcm_message"]

                // Without gcm_message nothing is shown; the title has already fallen back to the
                // app name, so the !! below cannot fail.
                msg?.let {
                    showNotification(notification(title!!, msg, notificationIntent(data)))
                }
            }
         }
    }
}
