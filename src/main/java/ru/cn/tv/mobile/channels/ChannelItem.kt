/*
 * Immutable row data for one channel in the list, passed to ChannelAdapter.
 */
package ru.cn.tv.mobile.channels

data class ChannelItem(val channelId: Long, val title: String, val image: String?, val favorite: Boolean,
                       val hasSchedule: Boolean, val isPaid: Boolean, val hasArchive: Boolean, val contractorId: Long)
