/*
 * Feeds a RecyclerView with the route results screen. Each MultiPathObjectWrapper in displayedList
 * becomes one row whose view type is its itemType ordinal, and that row is created and bound by
 * the matching view holder. Replacing displayedList or calling updateItinerary refreshes every
 * row, while refreshReloadBanner rebinds only the second row. The adapter keeps the last footer,
 * slider and BlockSearchPoiViewHolder it created, so the scroll listener, orientation changes and
 * release can reach them. sendMultiPathResultStat walks the same list and sends one display
 * statistic per wrapper that has not yet sent one.
 */
package com.calvevel.app.pages.multipath.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBaseRecyclerViewAdapter
import com.calvevel.app.common.view.CalvevelConfigBannerViewHolder
import com.calvevel.app.pages.card.block.BlockSearchPoiViewHolder
import com.calvevel.app.pages.multipath.delegates.MultiPathPresenterHelper
import com.calvevel.app.pages.multipath.helper.MultipathStatHelper
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolderInterface
import com.calvevel.app.pages.multipath.requests.MultiPathRequestManagerInterface
import com.calvevel.app.pages.multipath.viewholder.FooterViewHolder
import com.calvevel.app.pages.multipath.viewholder.MentionInfoViewHolder
import com.calvevel.app.pages.multipath.viewholder.MultiPathBannerViewHolder
import com.calvevel.app.pages.multipath.viewholder.MultiPathBlaBlaCarDriverViewHolder
import com.calvevel.app.pages.multipath.viewholder.MultiPathModesSliderViewHolder
import com.calvevel.app.pages.multipath.viewholder.MultiPathOptionalRouteViewHolder
import com.calvevel.app.pages.multipath.viewholder.MultiPathOtherRouteViewHolder
import com.calvevel.app.pages.multipath.viewholder.MultiPathRouteViewHolder
import com.calvevel.app.pages.multipath.viewholder.ProviderMoreTripsViewHolder
import com.calvevel.app.pages.multipath.viewholder.ReloadRoutesBannerViewHolder
import com.calvevel.app.pages.multipath.viewholder.RouteErrorViewHolder
import com.calvevel.app.pages.multipath.viewholder.StaticViewHolder
import com.calvevel.app.pages.multipath.wrapper.MultiPathBannerWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathBlablacarDriverWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathMentionInfoWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathModesSliderWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathObjectWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathOptionalRouteWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathOtherRouteWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathProviderMoreTripsWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathReloadRoutesBannerWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathRouteErrorWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathRouteWrapper

/**
 * headerView is the view shown for the MAP_OVERLAY row and also supplies the inflater's context.
 * listener goes to every holder that takes one and becomes null in release, so any holder created
 * after that gets null.
 */
class MultiPathRoutesAdapter(
        itineraryDataHolder: ItineraryFormDataHolder,
        private val headerView: View, private var listener: MultiPathRouteAdapterListener?
) : CalvevelBaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {

    /**
     * Last footer holder created, or null until a FOOTER row exists. The scroll listener checks it
     * on every scroll.
     */
    private var footerViewHolder: FooterViewHolder? = null
    /**
     * Declared above init so its false initializer runs first; init then sets the real value
     * through updateItinerary.
     */
    private var hasNoDate = false

    /**
     * Every assignment rebinds all rows. With stable ids on, RecyclerView matches old and new rows
     * by wrapper id.
     */
    var displayedList = emptyList<MultiPathObjectWrapper>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Item view of the most recently created MODES_SLIDER holder; it stays null until such a row
     * is created.
     */
    var sliderView: View? = null
    private var searchPoiViewHolder: BlockSearchPoiViewHolder? = null
    private val inflater: LayoutInflater = LayoutInflater.from(headerView.context)

    init {
        // Stable ids require each wrapper's id to be unique in the list and to stay the same for
        // the same row across updates.
        setHasStableIds(true)
        updateItinerary(itineraryDataHolder)
    }

    /**
     * Returns false when the list holds no reload banner wrapper. Otherwise it returns that
     * wrapper's isDisplayed flag, which every MODES_SLIDER bind receives.
     */
    private fun isReloadBannerDisplayed(): Boolean =
            MultiPathPresenterHelper.findMultiPathReloadRoutesBannerWrapper(displayedList)?.isDisplayed ?: false

    override fun getItemCount() = displayedList.size

    override fun getItemId(position: Int) = getItemAt(position).id

    /**
     * onCreateViewHolder turns this ordinal back into the enum with values()[viewType], so both
     * sides always agree.
     */
    override fun getItemViewType(position: Int) = getItemAt(position).itemType.ordinal

    override fun getItemAt(position: Int) = displayedList[position]

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val objectWrapper = getItemAt(position)
        // MAP_OVERLAY falls to the empty else because its static header needs no binding. Each
        // cast relies on the wrapper subclass and the created holder matching the itemType; a
        // mismatch throws ClassCastException.
        when (objectWrapper.itemType) {
            MultiPathObjectWrapper.ItemType.MODES_SLIDER -> (holder as MultiPathModesSliderViewHolder).bind(objectWrapper as MultiPathModesSliderWrapper, isReloadBannerDisplayed())
            MultiPathObjectWrapper.ItemType.ROUTE -> (holder as MultiPathRouteViewHolder).bind(objectWrapper as MultiPathRouteWrapper, hasNoDate)
            MultiPathObjectWrapper.ItemType.BLABLACAR_DRIVER -> (holder as MultiPathBlaBlaCarDriverViewHolder).bind(objectWrapper as MultiPathBlablacarDriverWrapper)
            MultiPathObjectWrapper.ItemType.MENTION_INFO -> (holder as MentionInfoViewHolder).bind(objectWrapper as MultiPathMentionInfoWrapper)
            MultiPathObjectWrapper.ItemType.MORE_TRIPS -> (holder as ProviderMoreTripsViewHolder).bind(objectWrapper as MultiPathProviderMoreTripsWrapper)
            MultiPathObjectWrapper.ItemType.FOOTER -> (holder as FooterViewHolder).bind()
            MultiPathObjectWrapper.ItemType.AD_BANNER -> (holder as MultiPathBannerViewHolder).bind(objectWrapper as MultiPathBannerWrapper)
            MultiPathObjectWrapper.ItemType.RELOAD_ROUTES_BANNER -> (holder as ReloadRoutesBannerViewHolder).bind(objectWrapper as MultiPathReloadRoutesBannerWrapper)
            MultiPathObjectWrapper.ItemType.OTHER_ROUTE -> (holder as MultiPathOtherRouteViewHolder).bindRoute(objectWrapper as MultiPathOtherRouteWrapper)
            MultiPathObjectWrapper.ItemType.OPTIONAL_ROUTE -> (holder as MultiPathOptionalRouteViewHolder).bind(objectWrapper as MultiPathOptionalRouteWrapper)
            MultiPathObjectWrapper.ItemType.CALVEVEL_CONFIG_BANNER -> (holder as CalvevelConfigBannerViewHolder).bind(null)
            MultiPathObjectWrapper.ItemType.ROUTE_ERROR -> (holder as RouteErrorViewHolder).bind(objectWrapper as MultiPathRouteErrorWrapper)
            MultiPathObjectWrapper.ItemType.SEARCH_POI -> (holder as BlockSearchPoiViewHolder).bind(true, R.string.around_road_label)
            else -> {}
        }
    }

    /**
     * The when covers every itemType, so it needs no else. If a type is created more than once,
     * the field that stores its holder keeps only the latest one.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (MultiPathObjectWrapper.ItemType.values()[viewType]) {
                // Reuses the constructor's headerView instance instead of inflating a layout.
                MultiPathObjectWrapper.ItemType.MAP_OVERLAY -> StaticViewHolder(headerView)
                MultiPathObjectWrapper.ItemType.MODES_SLIDER -> MultiPathModesSliderViewHolder(inflater, parent, listener).also {
                    sliderView = it.itemView
                }

                MultiPathObjectWrapper.ItemType.ROUTE -> MultiPathRouteViewHolder(inflater, parent, listener)
                MultiPathObjectWrapper.ItemType.BLABLACAR_DRIVER -> MultiPathBlaBlaCarDriverViewHolder(inflater, parent, listener)
                MultiPathObjectWrapper.ItemType.MENTION_INFO -> MentionInfoViewHolder(inflater, parent, listener)
                MultiPathObjectWrapper.ItemType.MORE_TRIPS -> ProviderMoreTripsViewHolder(inflater, parent, listener)
                MultiPathObjectWrapper.ItemType.FOOTER -> FooterViewHolder(inflater, parent, true, false, listener).also {
                    footerViewHolder = it
                }
                MultiPathObjectWrapper.ItemType.AD_BANNER -> MultiPathBannerViewHolder(inflater, parent, listener)
                MultiPathObjectWrapper.ItemType.RELOAD_ROUTES_BANNER -> ReloadRoutesBannerViewHolder(inflater, parent, listener)
                MultiPathObjectWrapper.ItemType.OTHER_ROUTE -> MultiPathOtherRouteViewHolder(inflater, parent, listener)
                MultiPathObjectWrapper.ItemType.OPTIONAL_ROUTE -> MultiPathOptionalRouteViewHolder(inflater, parent, listener)
                MultiPathObjectWrapper.ItemType.CALVEVEL_CONFIG_BANNER -> CalvevelConfigBannerViewHolder(inflater, parent, "multipath", listener)
                MultiPathObjectWrapper.ItemType.SEARCH_POI -> BlockSearchPoiViewHolder(inflater, parent, listener).also {
                    searchPoiViewHolder = it
                }

                MultiPathObjectWrapper.ItemType.ROUTE_ERROR -> RouteErrorViewHolder(inflater, parent)
            }

    /**
     * The scroll listener is registered only while the adapter is attached, and it is removed
     * again on detach.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(scrollListener)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.removeOnScrollListener(scrollListener)
    }

    // Tells the footer it is displayed once its animated share is visible on screen
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // Runs on every scroll, so notifyIsDisplayed can be called repeatedly while the footer
        // stays visible. It does nothing while no footer holder exists.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            footerViewHolder?.takeIf { footer -> footer.isAnimatedShare() && footer.isOnScreen() }?.notifyIsDisplayed()
        }
    }

    fun onOrientationChanged() {
        searchPoiViewHolder?.onOrientationChanged()
    }

    fun refreshReloadBanner() {
        // This check keeps the adapter from notifying a position that doesn't exist. A list of
        // size 1 does nothing; a list of size 2 or more rebinds index 1, whatever item sits there.
        if (displayedList.size > RELOAD_BANNER_POS) {
            notifyItemChanged(RELOAD_BANNER_POS)
        }
    }

    fun release() {
        searchPoiViewHolder?.release()
        listener = null
    }

    /**
     * Walks the whole list, not only the visible rows. Each unflagged wrapper sends the stat for
     * its type with the session id. It is then flagged even if its type sends nothing, so later
     * calls skip it.
     */
    fun sendMultiPathResultStat(requestManager: MultiPathRequestManagerInterface) {
        val id = requestManager.multiPathSessionId
        displayedList.forEach { item ->
            if (!item.isDisplayStatSent) {
                if (item is MultiPathRouteWrapper) {
                    // A route with no provider is reported as not selected.
                    MultipathStatHelper.sendRouteDisplayStat(item, id, item.provider?.isSelected() ?: false)
                } else if (item is MultiPathOtherRouteWrapper) {
                    MultipathStatHelper.sendOtherRouteDisplayStat(item, id)
                } else if (item is MultiPathOptionalRouteWrapper) {
                    MultipathStatHelper.sendOptionalModeDisplayStat(item, id)
                } else if (item is MultiPathProviderMoreTripsWrapper) {
                    MultipathStatHelper.sendMoreTripsDisplayStat(item, id)
                }
                item.notifyDisplayStatSent()
            }
        }
    }

    fun updateItinerary(itineraryDataHolder: ItineraryFormDataHolderInterface) {
        // The full refresh makes every ROUTE row rebind with the new hasNoDate.
        hasNoDate = itineraryDataHolder.date == null
        notifyDataSetChanged()
    }

    companion object {
        /**
         * The index that refreshReloadBanner rebinds.
         */
        const val RELOAD_BANNER_POS = 1
        const val EMPTY_COUNT = 2
        const val TRANSPARENT_VIEW_HOLDER_COUNT = 3
    }
}
