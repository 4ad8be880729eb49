/*
 * Shows channel groups as tabs over a ViewPager, where each page is a ChannelsFragment built from
 * one group's id. Groups arrive from the view model's rubrics LiveData and go through setGroups,
 * which switches between content and an error view with a retry button. A banner ad is created
 * once on the first resume and kept in adView across view recreation. It is reattached in
 * onViewCreated, detached in onDestroyView, and paused, resumed and destroyed with the fragment.
 * The public methods forward to the adapter's primary page fragment.
 */
package ru.cn.tv.mobile.channels.rubrics

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import java.util.ArrayList

import ru.cn.ad.AdMobManager
import ru.cn.mvvm.view.ViewModels
import ru.cn.tv.R as TvR
import ru.cn.tv.mobile.calendar.FragmentStatePagerAdapterEx
import ru.cn.tv.mobile.channels.ChannelsFragment
import ru.cn.utils.Utils
import ru.onlain.tv.mobile.moe.R

class ChannelGroupsFragment : Fragment() {

    /**
     * Created in onCreate, so it outlives individual views and is bound again to each new
     * ViewPager.
     */
    private lateinit var adapter: PagerAdapter
    private var adView: AdView? = null
    /**
     * Last tab visibility chosen by setGroups, reapplied in onResume.
     */
    private var tabViewVisibility = View.VISIBLE
    private lateinit var viewModel: ChannelGroupsViewModel

    /**
     * Null and empty lists are treated alike and show the error view. Either way the progress
     * spinner is hidden because loading has ended.
     */
    private fun setGroups(groups: List<ChannelGroupItem>?) {
        view!!.findViewById<ProgressBar>(TvR.id.progress).visibility = View.GONE

        if (groups.isNullOrEmpty()) {
            view!!.findViewById<TabLayout>(TvR.id.tabsView).visibility = View.GONE
            tabViewVisibility = View.GONE
            view!!.findViewById<ViewPager>(TvR.id.pagerView).visibility = View.GONE
            // INVISIBLE rather than GONE keeps the banner's layout space while the error view
            // shows.
            adView?.visibility = View.INVISIBLE
            view!!.findViewById<LinearLayout>(TvR.id.errorView).visibility =
                View.VISIBLE
            // Retry asks the view model to reload, and the new result comes back through the
            // observer into this method.
            view!!.findViewById<Button>(TvR.id.repeat).setOnClickListener {
                viewModel.reload()
            }
        } else {
            view!!.findViewById<TabLayout>(TvR.id.tabsView).visibility = View.VISIBLE
            tabViewVisibility = View.VISIBLE
            view!!.findViewById<ViewPager>(TvR.id.pagerView).visibility = View.VISIBLE
            adView?.visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(TvR.id.errorView).visibility = View.GONE
            // Non-empty groups replace the adapter's whole page list.
            adapter.setGroups(groups)
        }
    }

    /**
     * Does nothing if a banner already exists or Utils.shouldAvoidWebView is true.
     */
    private fun showAdvBanner() {
        if (adView != null) {
            return
        }
        if (Utils.shouldAvoidWebView()) {
            return
        }

        // Tablets get FULL_BANNER; other devices get BANNER.
        val adSize = if (Utils.isTablet(context)) AdSize.FULL_BANNER else AdSize.BANNER

        val banner = AdView(requireContext())
        banner.adSize = adSize
        banner.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // A load can finish after the view is destroyed, so it is skipped here. The banner
                // stays in adView, and onViewCreated attaches it to the next view.
                if (this@ChannelGroupsFragment.view == null) {
                    return
                }

                // Clearing the container first means the banner is never added twice to the same
                // parent.
                this@ChannelGroupsFragment.view!!.findViewById<LinearLayout>(TvR.id.adContainer).removeAllViews()
                this@ChannelGroupsFragment.view!!.findViewById<LinearLayout>(TvR.id.adContainer).addView(banner)
                this@ChannelGroupsFragment.view!!.findViewById<LinearLayout>(TvR.id.adContainer).visibility =
                    View.VISIBLE
            }
        }

        AdMobManager.loadBanner(activity, banner)
        // Stored before loading finishes, so a later onResume resumes this banner instead of
        // creating a second one.
        adView = banner
    }

    /**
     * The cast expects the primary page to be a ChannelsFragment, so call this only after the
     * pager has shown a page.
     */
    fun checkCurrentChannel(check: Boolean) {
        (adapter.primaryFragment as ChannelsFragment).checkCurrentChannel(check)
    }

    val title: String
        get() = (adapter.primaryFragment as ChannelsFragment).title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Child fragment manager makes the pages nested fragments of this one.
        adapter = PagerAdapter(childFragmentManager)
        viewModel =
            ViewModels.get(this, ChannelGroupsViewModel::class.java) as ChannelGroupsViewModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_7f0c00dd, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is cleared before destroy so a late load cannot touch this fragment.
        adView?.adListener = null
        adView?.destroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (adView != null) {
            // The banner is detached from the old container so onViewCreated can add it to a new
            // one.
            view!!.findViewById<LinearLayout>(TvR.id.adContainer).removeAllViews()
        }
    }

    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView?.resume()
        } else {
            showAdvBanner()
        }
        // Reapplies the remembered tab visibility, so an error state keeps its tabs hidden.
        view!!.findViewById<TabLayout>(TvR.id.tabsView).visibility = tabViewVisibility
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<ViewPager>(TvR.id.pagerView).adapter = adapter
        this.view!!.findViewById<TabLayout>(TvR.id.tabsView)
            .setupWithViewPager(this.view!!.findViewById<ViewPager>(TvR.id.pagerView))
        if (Utils.isTablet(context)) {
            this.view!!.findViewById<TabLayout>(TvR.id.tabsView)
                .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.color_7f0600ea))
        }

        // Each selected page index is reported to the view model.
        this.view!!.findViewById<ViewPager>(TvR.id.pagerView)
            .addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    viewModel.pageSelected(position)
                }
            })

        // The spinner shows only while the adapter has no pages. On a recreated view with groups
        // already loaded it stays hidden.
        this.view!!.findViewById<ProgressBar>(TvR.id.progress).visibility =
            if (adapter.getCount() == 0) View.VISIBLE else View.GONE

        // Observed with the view as owner, so each new view receives the latest groups.
        viewModel.rubrics().observe(
            viewLifecycleOwner
        ) { items: List<ChannelGroupItem>? -> this.setGroups(items) }

        // Reattaches a banner kept from an earlier view.
        if (adView != null) {
            this.view!!.findViewById<LinearLayout>(TvR.id.adContainer).removeAllViews()
            this.view!!.findViewById<LinearLayout>(TvR.id.adContainer).addView(adView)
            this.view!!.findViewById<LinearLayout>(TvR.id.adContainer).visibility =
                View.VISIBLE
        }
    }

    fun setCurrentChannel(channelId: Long) {
        (adapter.primaryFragment as ChannelsFragment).setCurrentChannel(channelId)
    }

    /**
     * Pages mirror the groups list. For example, with three groups getCount is 3, and position 1
     * yields a ChannelsFragment for the second group's id, titled with that group's title.
     */
    private class PagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapterEx(fm) {
        private val groups: MutableList<ChannelGroupItem> = ArrayList()
        override fun getCount(): Int {
            return groups.size
        }

        override fun getItem(position: Int): Fragment {
            val group = groups[position]
            return ChannelsFragment.newInstance(group.id)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return groups[position].title
        }

        internal fun setGroups(
            groups: List<ChannelGroupItem>
        ) {
            // Clears and refills its own list, so the caller's list is not kept.
            // notifyDataSetChanged then makes the pager and tabs refresh.
            this.groups.clear()
            this.groups.addAll(groups)
            notifyDataSetChanged()
        }
    }
}
