/*
 * Notification settings the app passes in: the small icon resource, the colour and the id.
 */
package ru.dorvolio.reminder

data class RemindersConfig(val notificationSmallIconRes: Int, val notificationColor: Int, val notificationId: Int)
