/*
 * Feeds a channel list screen. The rubric id from the arguments picks the use case's channel
 * query, and items maps each of its cursors to a ChannelItem list on the channels output. Toggling
 * a favourite reruns that query, and opening a channel goes to the router, either to play it or to
 * its purchase.
 */
package ru.cn.tv.mobile.channels

import android.database.Cursor
import android.database.CursorWrapper
import android.os.Bundle
import ru.cn.api.provider.cursor.ChannelCursor
import ru.cn.domain.channels.mobile.ChannelsUseCase
import ru.cn.domain.statistics.AnalyticsManager
import ru.cn.mvvm.view.RxViewModel
import ru.cn.mvvm.view.RxViewOutput
import ru.cn.mvvm.view.ViewOutput
import ru.cn.tv.mobile.Routable

/** The channels of one rubric (KEY_RUBRIC_ID; 0 is all), favourites first. */
class ChannelsViewModel(
    arguments: Bundle,
    private val channelsUseCase: ChannelsUseCase,
    private val router: Routable
) : RxViewModel() {

    private val rubricId = arguments.getLong("KEY_RUBRIC_ID")
    private val channels = RxViewOutput<List<ChannelItem>>(this)

    /**
     * Runs after rubricId and channels are set, because Kotlin runs property initialisers and init
     * blocks in declaration order; moving this block above them would call updateChannels with
     * them still unset.
     */
    init {
        updateChannels()
    }

    fun channels(): ViewOutput<List<ChannelItem>> = channels.asOutput()

    fun updateChannels() {
        channels source channelsUseCase.channels(rubricId).map(::items)
    }

    /** A channel the user has no access to opens its purchase instead. */
    fun openChannel(channelId: Long, title: String, isPaid: Boolean, contractorId: Long) {
        if (isPaid) {
            AnalyticsManager.trackPaidChannelClick(channelId)
            router.purchase(contractorId, channelId)
        } else {
            router.playChannel(channelId)
        }
    }

    fun setFavorite(channelId: Long, favorite: Boolean) {
        // The list is queried again only after the change succeeds; the error callback does
        // nothing.
        bind(channelsUseCase.setFavorite(channelId, favorite).subscribe({ updateChannels() }, {}))
    }

    private fun items(cursor: Cursor): List<ChannelItem> {
        // Unwraps one CursorWrapper layer to reach ChannelCursor's typed getters; any other cursor
        // fails the cast.
        val channels = (if (cursor is CursorWrapper) cursor.wrappedCursor else cursor) as ChannelCursor
        val items = ArrayList<ChannelItem>()
        // On an empty cursor moveToFirst leaves it after the last row, so the loop adds nothing.
        channels.moveToFirst()
        while (!channels.isAfterLast) {
            // favourite, hasSchedule and recordable are ints, read as true only when they equal 1.
            items.add(ChannelItem(channels.channelId, channels.title, channels.image, channels.favourite == 1,
                channels.hasSchedule == 1, channels.isDenied, channels.recordable == 1, channels.contractorId))
            channels.moveToNext()
        }
        return items
    }
}
