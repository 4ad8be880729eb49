/*
 * Shows the channel list for one rubric and keeps track of which channel is current. newInstance
 * stores the rubric id in the arguments, and onCreate hands those arguments to ChannelsViewModel.
 * onCreate also builds the adapter, whose click and favorite callbacks call back into the view
 * model. onViewCreated observes the view model's channels() stream, and setChannels switches
 * between the progress bar, the list and the error layout for each Result. The current channel id
 * and its check flag can be set before any data arrives; they reach the adapter only once it holds
 * items, and again after every non-empty load.
 */
package ru.cn.tv.mobile.channels

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.util.LongSparseArray
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import ru.cn.mvvm.view.Result
import ru.cn.mvvm.view.ViewModels
import ru.cn.tv.R
import ru.cn.view.recycler.TopSpaceDecoration

// Support 28's Fragment has no requireView().
private fun Fragment.requireView(): View = view!!

class ChannelsFragment : Fragment() {
    private lateinit var viewModel: ChannelsViewModel
    private lateinit var adapter: ChannelAdapter

    /**
     * Zero means no current channel; setChannels reapplies the selection only when this is above
     * zero.
     */
    private var currentChannelId: Long = 0
    private var checkCurrentChannel: Boolean = false

    /**
     * Filled on every non-empty load and never cleared, so titles from earlier lists stay
     * available.
     */
    private val channelTitlesMap: LongSparseArray<String> =
            LongSparseArray()
    /**
     * Returns "" when the current channel's title has not been loaded yet or no channel is set.
     */
    val title: String
        get() {
            return channelTitlesMap[currentChannelId] ?: ""
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        adapter = ChannelAdapter(
            onClickListener = { channelItem -> viewModel.openChannel(channelItem.channelId, channelItem.title,
                        channelItem.isPaid, channelItem.contractorId) },
            onFavoriteListener = { channelId, favorite -> viewModel.setFavorite(channelId, !favorite) })

        // Binds the Bundle type to this fragment's arguments, which hold KEY_RUBRIC_ID when the
        // fragment was built by newInstance.
        viewModel = ViewModels.get(this, ChannelsViewModel::class.java, {
            bind(Bundle::class.java).toInstance(arguments)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(ru.onlain.tv.mobile.moe.R.layout.layout_7f0c00df, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment is the lifecycle owner here, and each emitted Result is passed to
        // setChannels.
        viewModel.channels().observe(this, { result -> setChannels(result) })


        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // The dimension in pixels is truncated to an int and used as the top spacing of the list.
        val verticalSpaceHeightPixels = resources.getDimension(ru.onlain.tv.mobile.moe.R.dimen.dimen_7f070098).toInt()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(TopSpaceDecoration(verticalSpaceHeightPixels))
    }

    private fun setChannels(result: Result<List<ChannelItem>>) {
        when (result) {
            Result.Loading -> {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.INVISIBLE
                requireView().findViewById<LinearLayout>(R.id.listErrorLayout).visibility = View.GONE
            }
            is Result.Error -> {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.INVISIBLE
                requireView().findViewById<LinearLayout>(R.id.listErrorLayout).visibility = View.VISIBLE

                // The listener is replaced on each error. A click clears the list and shows
                // progress at once, then asks this particular error to retry.
                requireView().findViewById<Button>(R.id.repeat).setOnClickListener {
                    adapter.setItems(listOf())
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.INVISIBLE
                    requireView().findViewById<LinearLayout>(R.id.listErrorLayout).visibility = View.GONE

                    (result as Result.Error).retry()
                }
            }
            is Result.Success -> {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                val items: List<ChannelItem> = (result as Result.Success<List<ChannelItem>>).data
                // An empty successful load reuses the error layout, but its repeat button reloads
                // through updateChannels rather than retry.
                if (items.isEmpty()) {
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.INVISIBLE
                    requireView().findViewById<LinearLayout>(R.id.listErrorLayout).visibility = View.VISIBLE

                    requireView().findViewById<Button>(R.id.repeat).setOnClickListener {
                        adapter.setItems(listOf())
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.INVISIBLE
                        requireView().findViewById<LinearLayout>(R.id.listErrorLayout).visibility = View.GONE

                        viewModel.updateChannels()
                    }
                } else {
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.listErrorLayout).visibility = View.GONE
                    adapter.setItems(items)

                    // Reapplies the stored selection to the newly set items, using the last value
                    // given to checkCurrentChannel.
                    if (currentChannelId > 0) {
                        setCurrentChannel(currentChannelId)
                    }

                    for (channel in items) {
                        channelTitlesMap.put(channel.channelId, channel.title)
                    }
                }
            }
        }
    }

    /**
     * While the adapter is empty only the id is stored; setChannels applies it after the next
     * non-empty load.
     */
    fun setCurrentChannel(channelId: Long) {
        currentChannelId = channelId

        if (adapter.itemCount > 0) {
            adapter.setChecked(currentChannelId, checkCurrentChannel)
        }
    }

    /**
     * Same deferral as setCurrentChannel: the flag is kept and applied once items exist.
     */
    fun checkCurrentChannel(check: Boolean) {
        checkCurrentChannel = check

        if (adapter.itemCount > 0) {
            adapter.setChecked(currentChannelId, checkCurrentChannel)
        }
    }

    companion object {
        /**
         * The rubric id travels in the arguments under KEY_RUBRIC_ID, which onCreate hands to the
         * view model.
         */
        fun newInstance(rubricId: Long): Fragment {
            val args = Bundle()
            args.putLong("KEY_RUBRIC_ID", rubricId)

            val fragment = ChannelsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
