/*
 * Shows the listener's locations in a list with a banner ad header, or a no-result view when there
 * are none. onViewCreated and onListenerSet push data through refresh. onResume attaches scroll
 * and click listeners, and onPause removes them. Every ad request goes through loadBannerAd, which
 * bannerAdRequested gates and the banner callbacks reset. poiWasOpened comes from arguments or
 * saved state, is set on item click, and is used once by restoreSelectedItem to scroll back
 * instead of loading an ad.
 */
package com.calvevel.app.pages.home.poilist.vertical

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageFragment
import com.calvevel.app.common.ad.AdBannerView
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.stats.StatsWrapper
import com.calvevel.app.util.CollectionUtil
import com.calvevel.location.CalvevelLocationManager
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

/**
 * Fragment that displays the list of POIs.
 *
 */
class PoiListFragment : CalvevelBasePageFragment<PoiListFragmentListener >(PoiListFragmentListener::class.java) {

    /**
     * Assigned in onCreateView; refresh and the scroll listener touch it, so they must not run
     * before then.
     */
    private lateinit var listView: ListView
    private lateinit var noResultView: View
    private var adapter: PoiListAdapter? = null

    /**
     * When true, refresh skips the ad load and restoreSelectedItem scrolls back to the listener's
     * selected index.
     */
    private var poiWasOpened: Boolean = false

    // Prevent ad request if already pending
    private var bannerAdRequested: Boolean = false
    lateinit var bannerAd: AdBannerView
        private set

    /**
     * Create the list header view holding the banner ad
     */
    private fun createHeaderView(inflater: LayoutInflater) : View {
        // listView is the inflation parent, so onCreateView must assign listView before calling
        // this.
        val headerView = inflater.inflate(R.layout.poi_list_header, listView, false)
        bannerAd = headerView.findViewById(R.id.poi_list_header_banner_ad)
        // Starts hidden; the scroll listener retries a load only while it is GONE.
        bannerAd.visibility = View.GONE
        bannerAd.setOnAdBannerEvent(object : AdBannerView.AdBannerEventListener {
            override fun onAdClicked() {
                // A click resets the flag but leaves visibility unchanged.
                bannerAdRequested = false
            }

            override fun onAdLoaded() {
                // post queues the change on the view's message thread, so the flag and visibility
                // change there together.
                bannerAd.post {
                    bannerAdRequested = false
                    bannerAd.visibility = View.VISIBLE
                }
            }

            override fun onAdRequestFailed() {
                bannerAd.post {
                    bannerAdRequested = false
                    bannerAd.visibility = View.GONE
                }
            }
        })
        return headerView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_poi_list, container, false)
        listView = view.findViewById(R.id.poi_list)
        noResultView = view.findViewById(R.id.poi_list_no_result)

        val headerView = createHeaderView(inflater)
        // The header takes list position 0, so item positions are shifted by headerViewsCount in
        // the click and restore code.
        listView.addHeaderView(headerView)
        // The user position is read once per view creation and handed to the adapter.
        val userPosition = CalvevelLocationManager.getInstance().currentLatLng
        adapter = PoiListAdapter(inflater, userPosition)
        listView.adapter = adapter

        return view
    }

    override fun onListenerSet() {
        // This can run before onCreateView; the adapter check keeps refresh away from views that
        // are not yet created.
        if (adapter != null && mListener != null) {
            refresh(mListener!!.calvevelLocations)
        }
    }

    override fun onPause() {
        // Listeners are removed while paused and rebuilt in onResume.
        listView.setOnScrollListener(null)
        listView.onItemClickListener = null
        super.onPause()
        if(mListener != null)
            mListener!!.onPoiListDestroy()
        StatsWrapper.backStatPageContext()
    }

    override fun onResume() {
        super.onResume()

        listView.setOnScrollListener(object : AbsListView.OnScrollListener {

            // Stays -1 until the first onScroll, so an idle event before any scroll never loads an
            // ad.
            private var firstVisible: Int = -1

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                firstVisible = firstVisibleItem
            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // Retries the ad only when scrolling stops at the top while the banner is hidden,
                // for example after a failed request.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        firstVisible == 0 &&
                        bannerAd.visibility == View.GONE){

                    if (mListener != null) {
                        loadBannerAd(mListener!!.calvevelLocations)
                    }

                }
            }
        })

        listView.onItemClickListener = AdapterView.OnItemClickListener { adapterView, clickedView, position, id ->
             onItemClick(this, adapterView, clickedView, position, id)
        }

        val stat: Int
        // Arguments must be set, as newInstance does, or this throws.
        stat = if (arguments!!.getBoolean(IS_FROM_CATEGORY_KEY, false)) {
            R.id.poi_list_category
        } else {
            R.id.poi_list
        }
        StatsBuilder().sendDisplayStat(stat)

        // Runs after the listeners are attached and before the host is told the list is ready.
        restoreSelectedItem()
        if(mListener != null)
            mListener!!.onPoiListReady()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(POI_WAS_OPENED_KEY, poiWasOpened)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Saved state wins over arguments, so a flag set by a click outlives recreation; the
        // newInstance value counts only on first creation.
        val bundle = savedInstanceState ?: arguments
        poiWasOpened = bundle!!.getBoolean(POI_WAS_OPENED_KEY, false)
        if (mListener != null) {
            // Runs after poiWasOpened is read, so the ad load is skipped when a selection will be
            // restored.
            refresh(mListener!!.calvevelLocations)
        }
    }

    fun refresh(calvevelLocations: List<CalvevelLocation>?) {
        if (adapter != null) {
            // Update poi list
            adapter!!.setCalvevelLocations(calvevelLocations)
        }

        val emptyList = CollectionUtil.isEmpty(calvevelLocations)
        // With no locations the list, and with it the ad header, is hidden.
        if (emptyList) {
            noResultView.visibility = View.VISIBLE
            listView.visibility = View.GONE

        } else {
            noResultView.visibility = View.GONE
            listView.visibility = View.VISIBLE

            if (!poiWasOpened) { // default, display banner ad (when available)
                loadBannerAd(calvevelLocations)
            }
        }

    }

    private fun loadBannerAd(calvevelLocations: List<CalvevelLocation>?) {

        // Allows one pending request; only the banner's loaded, failed or clicked callbacks clear
        // the flag.
        if(bannerAdRequested)
            return

        bannerAdRequested = true
        bannerAd.loadBannerPoiList(calvevelLocations)
    }

    /**
     * Scroll to the last selected item
     */
    private fun restoreSelectedItem() {
        if (poiWasOpened) {
            // Without a listener the index is 0, but the ad branch then does nothing because it
            // also needs the listener.
            val selectedLocationIndex  = if (mListener != null) mListener!!.selectedLocationIndex else 0
            if (selectedLocationIndex > 0) {
                // The offset turns a data index into a list position, e.g. index 5 with one header
                // selects position 6.
                listView.setSelection(selectedLocationIndex + listView.headerViewsCount)
            } else if (selectedLocationIndex == 0) {
                if (mListener != null) {
                    loadBannerAd(mListener!!.calvevelLocations)
                }
            }
        }
        // Cleared on every resume, so each restore happens at most once.
        poiWasOpened = false
    }

    companion object {

        private val simpleClassName = PoiListFragment::class.java.simpleName

        /**
         * Keys are prefixed with the class name to keep them distinct in shared bundles.
         */
        private val IS_FROM_CATEGORY_KEY = simpleClassName + ".IsFromCategory"
        private val POI_WAS_OPENED_KEY = simpleClassName + ".PoiWasOpened"

        @JvmStatic
        fun newInstance(isFromCategoryQuery: Boolean, needToRestoreSelectedItem: Boolean): Fragment {
            val fragment = PoiListFragment()
            val args = Bundle()
            args.putBoolean(IS_FROM_CATEGORY_KEY, isFromCategoryQuery)
            // Stored under the same key as poiWasOpened, so it seeds that flag.
            args.putBoolean(POI_WAS_OPENED_KEY, needToRestoreSelectedItem)
            fragment.arguments = args
            return fragment
        }

        private fun onItemClick(fragment: PoiListFragment, adapterView: AdapterView<*>?, clickedView: View?, position: Int, id: Long) {
            var index = position
            // Converts a list position to a data index; a click on the header gives a negative
            // index and is ignored.
            index -= fragment.listView.headerViewsCount

            if (index >= 0) {
                // With a header added, the list's adapter counts the header too, so this is the
                // list position of the last row. With 1 header and 10 items, lastIndex is 10.
                val lastIndex = fragment.listView.adapter.count - 1
                val firstVisible = fragment.listView.firstVisiblePosition
                val lastVisible = fragment.listView.lastVisiblePosition
                // If positions 0 through lastIndex are all visible, the whole list fits on screen
                // and no scroll restore is needed.
                fragment.poiWasOpened = !(firstVisible == 0 && lastVisible == lastIndex)
                if (fragment.mListener != null) {
                    fragment.mListener!!.onClickCalvevelLocation(index, fragment.poiWasOpened)
                }
            }
        }
    }
}
