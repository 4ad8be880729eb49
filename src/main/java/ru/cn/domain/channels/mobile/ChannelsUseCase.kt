/*
 * Supplies the mobile channel list and the genre rubrics used to filter it. channels() queries the
 * content provider, and the code expects a CursorWrapper around a ChannelCursor. rubricChannels
 * copies the matching rows into a new ChannelCursor. rubrics combines the GENRES rubrics from the
 * rubricator with the channel rows, so it offers only the genres that some channel has, with an
 * id-0 entry first that stands for all. setFavorite inserts or deletes the favourite URI through
 * the RxLoader.
 */
package ru.cn.domain.channels.mobile

import android.database.Cursor
import android.database.CursorWrapper

import io.reactivex.Observable
import io.reactivex.Single

import ru.cn.api.catalogue.replies.Rubric
import ru.cn.api.provider.TvContentProviderContract
import ru.cn.api.provider.cursor.ChannelCursor
import ru.cn.data.Channels
import ru.cn.data.RubricatorRepository
import ru.cn.mvvm.RxLoader

class ChannelsUseCase(private val channels: Channels, private val rubricator: RubricatorRepository, private val loader: RxLoader) {
    private fun channelRubrics(): Observable<List<Rubric>> {
        // Uses the subitems of the rubric hinted as GENRES; each rubricator emission produces a
        // new list.
        return rubricator.data().map { rubricator ->
            rubricator.findByHint(Rubric.UiHintType.GENRES).subitems
        }
    }

    private fun channels(): Observable<Cursor> {
        return channels.channels(TvContentProviderContract.channels(), "all_mobile", "favorite")
    }

    // Keeps the channels of the given rubric; rubric id 0 keeps all channels
    private fun rubricChannels(channels: Cursor, rubricId: Long): Cursor {
        // If the provider returns another cursor type, these casts throw ClassCastException.
        val cursor = (channels as CursorWrapper).wrappedCursor as ChannelCursor
        // Rows are copied, not filtered in place: denied is stored as 1 or 0, and the last column
        // is always an empty string.
        val rubricChannels = ChannelCursor()
        // Reading starts at the first row; an empty cursor exits the loop at once and gives an
        // empty result.
        cursor.moveToFirst()
        while(!cursor.isAfterLast) {
            val channelRubrics = cursor.rubrics
            if (rubricId == 0L || channelRubrics.contains(rubricId)) {
                rubricChannels.addRow(
                    cursor.channelId, cursor.title, cursor.image, cursor.number, cursor.hasSchedule,
                    cursor.favourite, cursor.recordable, if(cursor.isDenied) 1 else 0,
                    cursor.territoryId, cursor.currentTelecastId, cursor.isPorno,
                    cursor.isIntersections, cursor.contractorId, cursor.allowPurchase(),
                    "")
            }

            cursor.moveToNext()
        }

        return rubricChannels
    }

    /**
     * Every emission of the channel query is filtered again; e.g. rubricId 5 keeps only the rows
     * whose rubrics contain 5.
     */
    fun channels(rubricId: Long) : Observable<Cursor> {
        return channels()
            .map { channels ->
                rubricChannels(channels, rubricId)
            }
    }

    fun rubrics(): Observable<List<Rubric>> {
        return channelRubrics()
            .switchMap { rubrics ->
                channels()
                    .map {
                        // Collects each genre found on at least one channel; a channel rubric id
                        // with no match in the genre list is dropped by mapNotNull.
                        val channelRubrics: MutableSet<Rubric> = mutableSetOf()
                        it.moveToFirst()
                        while (!it.isAfterLast) {
                            val cursor = (it as CursorWrapper).wrappedCursor as ChannelCursor
                            cursor.rubrics
                                .toList()
                                .mapNotNull { rubricId ->
                                    rubrics.find { it.id == rubricId }
                                }
                                .apply(channelRubrics::addAll)
                            it.moveToNext()
                        }

                        // intersect keeps the rubricator's order and drops genres that no channel
                        // has; e.g. genres [1,2,3] with channels in 3 and 1 give [0,1,3].
                        listOf(Rubric().apply { id = 0 }).plus(rubrics.intersect(channelRubrics))
                    }
            }
    }

    fun setFavorite(channelId: Long, favorite: Boolean): Single<Int> {
        val uri = TvContentProviderContract.favoriteChannel(channelId)

        // true inserts at the favourite URI and false deletes it; the Single emits the Int result
        // from the loader.
        return if (favorite) {
            loader.insert(uri, null)
        } else {
            loader.delete(uri, null, null)
        }
    }
}
