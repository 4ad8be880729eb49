/*
 * Builds reminder settings from the notification icon, the primary color resolved through the
 * given context, and the constant 1.
 */
package ru.cn.tv.mobile.reminder

import android.content.Context
import android.support.v4.content.ContextCompat
import ru.dorvolio.reminder.RemindersConfig
import ru.onlain.tv.mobile.moe.R

object MobileRemindersConfig {

    fun create(context: Context): RemindersConfig {
        return RemindersConfig(
                R.drawable.notification_icon,
                ContextCompat.getColor(context, R.color.colorPrimary),
                1)
    }
}
