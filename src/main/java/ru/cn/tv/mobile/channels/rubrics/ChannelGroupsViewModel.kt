/*
 * Loads the channel genres from the use case on an io thread and publishes them on the rubrics
 * LiveData from the main thread, each one mapped to a ChannelGroupItem. pageSelected reports the
 * shown genre's title to analytics.
 */
package ru.cn.tv.mobile.channels.rubrics

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import io.reactivex.disposables.Disposable
import ru.cn.domain.channels.mobile.ChannelsUseCase
import ru.cn.domain.statistics.AnalyticsManager
import ru.cn.mvvm.view.RxViewModel

/** The channel genres that have channels, after "all channels"; null when they could not be loaded. */
class ChannelGroupsViewModel(context: Context, private val channelsUseCase: ChannelsUseCase) : RxViewModel() {

    private val mapper = ChannelGroupsMapper(context)
    private val rubrics = MutableLiveData<List<ChannelGroupItem>>()
    private var subscription: Disposable? = null

    init {
        reload()
    }

    fun rubrics(): LiveData<List<ChannelGroupItem>> = rubrics

    fun reload() {
        // Dropping the previous subscription means a late answer from an earlier reload cannot
        // overwrite a newer one.
        subscription?.dispose()
        subscription = channelsUseCase.rubrics()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ rubrics.value = it.map(mapper::map) }, { rubrics.value = null })
            .also { bind(it) }
    }

    fun pageSelected(position: Int) {
        // When there is no list yet, or the position is past its end, nothing is reported.
        rubrics.value?.getOrNull(position)?.let { AnalyticsManager.channelRubricSelected(it.title) }
    }
}
