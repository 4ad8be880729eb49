/*
 * Immutable channel group entry holding its id and display title.
 */
package ru.cn.tv.mobile.channels.rubrics

data class ChannelGroupItem(
    val id: Long,
    val title: String
)
