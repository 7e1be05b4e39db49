/*
 * Feeds a RecyclerView with the detail rows of a place: one top header view, then for each
 * application content wrapper a content header row followed by its displayed blocks, then a config
 * banner row, a search row and a footer view. getItemCount, getItemViewType and getItemAt all
 * derive positions from the cached itemCount and this same layout, so the cache has to be
 * recomputed through notifyBlocksChanged or setApplicationContents whenever the wrappers or their
 * displayed block counts change. Each block is mapped to a view type from its block type and
 * aspect, and onCreateViewHolder and onBindViewHolder both switch on that type. Clicks from
 * holders that take this adapter as their listener are forwarded to the PoiBlocksListener, and
 * onDestroy drops the fragment, location, position and search holder references.
 */
package com.calvevel.app.pages.card.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IntDef
import androidx.annotation.IntRange
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.common.CalvevelBaseRecyclerViewAdapter
import com.calvevel.app.common.view.CalvevelConfigBannerViewHolder
import com.calvevel.app.pages.card.PoiFragment
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.model.block.CalvevelBlock
import com.calvevel.webservices.resource.model.block.CalvevelBlockImageList
import com.calvevel.webservices.resource.model.block.CalvevelBlockLink
import com.calvevel.webservices.resource.model.block.CalvevelBlockText
import com.calvevel.webservices.resource.model.block.CalvevelBlockTitle
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.CalvevelVde

/**
 * The header and footer views are wrapped as they are, so each appears at exactly one position;
 * isFromFilter reaches only button link holders.
 */
class PoiBlocksAdapter(
    private var poiFragment: PoiFragment?,
    private var location: CalvevelLocation?,
    private var userPosition: LatLng?,
    private val layoutInflater: LayoutInflater,
    private val header: View,
    private val footer: View,
    private val listener: PoiBlocksListener?,
    private val isFromFilter: Boolean,
) : CalvevelBaseRecyclerViewAdapter<RecyclerView.ViewHolder>(),
    BlockOutdoorViewHolder.Listener,
    BlockSearchPoiViewHolder.Listener,
    CalvevelConfigBannerViewHolder.Listener {

    /**
     * Number of wrapper rows, one content header plus displayedBlocksCount per wrapper, without
     * the top header and the three trailing rows. For example, two wrappers showing 2 and 1 blocks
     * give 3 + 2 = 5. It is recomputed only in updateItemCount.
     */
    private var itemCount: Int = 0

    /**
     * Kept so that onDestroy can release the search holder and onOrientationChanged can reach it.
     */
    private var searchPoiViewHolder: BlockSearchPoiViewHolder? = null

    /**
     * Ordered wrappers whose rows follow the top header; their order is the order of sections on
     * screen.
     */
    private val applicationContentWrappers = ArrayList<CalvevelApplicationContentWrapper>()

    init {
        // Makes RecyclerView use getItemId, which hashes the wrapper and block of each row and
        // gives fixed ids to the footer and search rows.
        setHasStableIds(true)
    }

    //region init/destroy

    fun onDestroy() {
        // Release the search holder before dropping the reference. Afterwards later binds pass a
        // null fragment, location and position to holders.
        searchPoiViewHolder?.release()
        searchPoiViewHolder = null

        this.poiFragment = null
        this.applicationContentWrappers.clear()
        this.location = null
        this.userPosition = null
    }

    fun onOrientationChanged() {
        searchPoiViewHolder?.onOrientationChanged()
    }

    //endregion

    //region Recycler.Adapter

    override fun onCreateViewHolder(parent: ViewGroup, @ViewType viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        PUBLIC_TRANSPORT_VIEW_TYPE -> BlockPublicTransportViewHolder(parent, layoutInflater)
        // Outdoor holders take this adapter as listener, so openOutdoor and onVdeClick arrive
        // here.
        OUTDOOR_VIEW_TYPE -> BlockOutdoorViewHolder(parent, layoutInflater, false, true, true, this)
        // Remember the holder for onDestroy and onOrientationChanged; a later creation replaces
        // the earlier reference.
        SEARCH_POI_VIEW_TYPE -> BlockSearchPoiViewHolder(layoutInflater, parent, this).also {
            searchPoiViewHolder = it
        }
        IMAGE_VIEW_TYPE -> BlockImageViewHolder(parent, layoutInflater)
        LINK_ROW_VIEW_TYPE -> BlockLinkViewHolder(parent, layoutInflater)
        BUTTON_LINK_VIEW_TYPE -> BlockButtonLinkViewHolder(parent, layoutInflater)
        KEY_VALUES_VIEW_TYPE -> BlockKeyValueViewHolder(parent, layoutInflater)
        RATING_VIEW_TYPE -> BlockRatingViewHolder(parent, layoutInflater)
        TEXT_VIEW_TYPE -> BlockTextViewHolder(parent, layoutInflater)
        TEXT_LIST_VIEW_TYPE -> BlockTextListViewHolder(parent, layoutInflater)
        TITLE_PART_VIEW_TYPE -> BlockTitlePartViewHolder(parent, layoutInflater)
        IMAGE_LIST_VIEW_TYPE -> BlockImageListViewHolder(parent, layoutInflater)
        ROTATING_IMAGE_LIST_VIEW_TYPE -> BlockRotatingImageListViewHolder(parent, layoutInflater)
        HTML_TEXT_VIEW_TYPE -> BlockHtmlTextViewHolder(parent, layoutInflater)
        SERVICE_LIST_VIEW_TYPE -> BlockServiceListViewHolder(parent, layoutInflater)
        OFFER_LIST_VIEW_TYPE -> BlockOfferListViewHolder(parent, layoutInflater)
        PRICE_LIST_VIEW_TYPE -> BlockPriceListViewHolder(parent, layoutInflater)
        TITLE_PRODUCT_VIEW_TYPE -> BlockTitleProductViewHolder(parent, layoutInflater)
        TITLE_CONTENT_VIEW_TYPE -> BlockTitleContentViewHolder(parent, layoutInflater)
        LINK_VIEW_TYPE -> BlockLinkViewHolder(parent, layoutInflater)
        APPLICATION_CONTENT_HEADER_VIEW_TYPE -> ApplicationContentHeaderViewHolder(parent, layoutInflater, this)
        // Header and footer reuse the single views passed to the constructor instead of inflating
        // new ones.
        HEADER_VIEW_TYPE -> GenericViewHolder(header)
        FOOTER_VIEW_TYPE -> GenericViewHolder(footer)
        CONTENT_WIDGET_HOTEL_VIEW_TYPE -> BlockContentWidgetHotel(parent, layoutInflater)
        // Unknown and unmatched types get an empty holder around a bare View, so the else branch
        // of onBindViewHolder still has a BlockViewHolder to cast to.
        UNKNOWN_VIEW_TYPE -> object : BlockViewHolder(View(parent.context)) {}
        IMAGE_LIST_CATALOG_VIEW_TYPE -> BlockImageListCatalogViewHolder(parent, layoutInflater)
        // The banner holder takes this adapter as click listener, so its clicks reach
        // onClickCalvevelConfigBanner.
        CONFIG_BANNER_VIEW_TYPE -> CalvevelConfigBannerViewHolder(layoutInflater, parent, "poi", this)
        else -> object : BlockViewHolder(View(parent.context)) {}
    }

    /**
     * Example: with wrappers showing 2 and 1 blocks, itemCount is 5 and the total is 5 + 1 + 3 =
     * 9.
     */
    override fun getItemCount(): Int {
        // PRE_ITEM_COUNT is the top header. POST_ITEM_COUNT covers the banner, search and
        // footer rows.
        return itemCount + PRE_ITEM_COUNT + POST_ITEM_COUNT
    }

    override fun getItemId(position: Int): Long {
        // Footer and search get the two highest Long values, so their ids do not depend on
        // content. Other rows add the hash codes of their wrapper and block, and a content header
        // row has a null block, so its id is the wrapper's hash alone. The top header and banner
        // rows, for which getItemAt returns null, fall back to their position.
        return when (getItemViewType(position)) {
            FOOTER_VIEW_TYPE -> Long.MAX_VALUE
            SEARCH_POI_VIEW_TYPE -> Long.MAX_VALUE - 1
            else -> {
                val itemAt = getItemAt(position)
                (itemAt?.let { (it.applicationContentWrapper?.hashCode() ?: 0) + (it.block?.hashCode() ?: 0) } ?: position).toLong()
            }
        }
    }

    @ViewType
    override fun getItemViewType(position: Int): Int {

        // Position 0 is the top header, since PRE_ITEM_COUNT is 1.
        if (position < PRE_ITEM_COUNT) return HEADER_VIEW_TYPE

        val itemCount = this.getItemCount()
        // Index of the first trailing row. With a total of 9, the banner is at 6, search at 7 and
        // the footer at 8.
        val configBannerPos = itemCount - POST_ITEM_COUNT

        if (position >= configBannerPos) {
            if (position == itemCount - 1) {
                return FOOTER_VIEW_TYPE
            }
            if (position == itemCount - 2) {
                return SEARCH_POI_VIEW_TYPE
            }
            if (position == configBannerPos) {
                return CONFIG_BANNER_VIEW_TYPE
            }
        }

        // Remaining positions are wrapper rows; a row without a block is a section's content
        // header, which getBlockViewType maps from null.
        return getItemAt(position)?.let { getBlockViewType(it.block) } ?: UNKNOWN_VIEW_TYPE

    }

    //endregion

    fun hasApplicationContents(applicationContentWrappers: List<CalvevelApplicationContentWrapper>?): Boolean = applicationContentWrappers != null && this.applicationContentWrappers.containsAll(applicationContentWrappers)

    /**
     * Replaces the whole list, then recomputes itemCount and rebinds every row. A null argument
     * leaves the list empty, so only the four fixed rows remain.
     */
    fun setApplicationContents(applicationContentWrappers: List<CalvevelApplicationContentWrapper>?) {
        this.applicationContentWrappers.clear()
        if (applicationContentWrappers != null) {
            this.applicationContentWrappers.addAll(applicationContentWrappers)
        }
        notifyBlocksChanged()
    }

    /**
     * Has to follow any change to the wrappers or their displayedBlocksCount, because every
     * position lookup reads the cached itemCount.
     */
    fun notifyBlocksChanged() {
        updateItemCount()
        notifyDataSetChanged()
    }

    private fun updateItemCount() {
        // Each wrapper takes one header row plus its displayed blocks; an empty list gives 0.
        this.itemCount = applicationContentWrappers.fold(0) { acc, applicationContentWrapper ->
            acc + applicationContentWrapper.displayedBlocksCount + 1
        }
    }

    /**
     * Holders receive an empty string when there is no location or no rubric id.
     */
    private fun getRubricIdOrEmpty(): String = this.location?.rubricId ?: ""

    //region Block Views

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The header needs no binding because its view is supplied ready, and footer binding is
        // left to the listener.
        val viewType = getItemViewType(position)
        val itemAt = getItemAt(position)
        when (viewType) {
            SEARCH_POI_VIEW_TYPE -> (holder as BlockSearchPoiViewHolder).bind(true)
            HEADER_VIEW_TYPE -> Unit
            FOOTER_VIEW_TYPE -> listener?.onBindFooter()
            APPLICATION_CONTENT_HEADER_VIEW_TYPE -> itemAt?.let {
                (holder as ApplicationContentHeaderViewHolder).bindApplicationContent(this.poiFragment, it.applicationContentWrapper, this.location)
            }
            // The offer listener reads poiFragment when it is clicked, so after onDestroy the
            // click does nothing.
            OFFER_LIST_VIEW_TYPE -> {
                (holder as BlockOfferListViewHolder).bind(itemAt?.applicationContentWrapper?.applicationContent?.appId, itemAt?.block, object : BlockOfferListViewHolder.Listener {
                    override fun onMoreDetailsClick(appId: String, url: String) {
                        poiFragment?.onMoreDetailsClick(appId, url)
                    }
                })
            }
            CONFIG_BANNER_VIEW_TYPE -> (holder as CalvevelConfigBannerViewHolder).bind(location)
            BUTTON_LINK_VIEW_TYPE -> {
                // Bound only when the position resolves to a wrapper row and the holder has the
                // expected class; otherwise the holder keeps its previous content.
                if (itemAt != null && holder is BlockButtonLinkViewHolder) {
                    holder.bind(getRubricIdOrEmpty(), itemAt.applicationContentWrapper?.applicationContent?.appId, itemAt.block, isFromFilter)
                }
            }
            else -> (holder as BlockViewHolder).bind(this.poiFragment, this.location, this.userPosition, getRubricIdOrEmpty(), itemAt?.applicationContentWrapper?.applicationContent?.appId, itemAt?.block)
        }
    }

    override fun onClickCalvevelConfigBanner(url: String, title: String) {
        listener?.onClickCalvevelConfigBanner(url, title)
    }

    /**
     * Walks the wrappers, adding up row counts until it reaches the section that holds the
     * position. Trace with wrapper A showing 2 blocks and B showing 1: position 3 gives
     * blockItemPosition 2, which falls inside A's rows 0 to 2, so it returns A's block 2 - 0 - 1 =
     * 1. Position 4 gives 3, which lies past A's 3 rows, so B is chosen, and because it is B's
     * first row the block stays null.
     */
    override fun getItemAt(@IntRange(from = 0) position: Int): ApplicationBlockItem? {
        if (position < PRE_ITEM_COUNT) return null // Header item
        if (position >= getItemCount() - POST_ITEM_COUNT) return null // Config banner, search and footer items
        val blockItemPosition = position - PRE_ITEM_COUNT // Skip the header
        var applicationContentWrapper: CalvevelApplicationContentWrapper? = null
        var block: CalvevelBlock? = null
        var blocksPreviousItemCount = 0
        var blocksItemCount: Int
        var i = 0
        // Once the running count passes the target row the loop ends, so at most one wrapper is
        // selected.
        while (i < applicationContentWrappers.size && blocksPreviousItemCount <= blockItemPosition) {
            val applicationContentWrapperCandidate = applicationContentWrappers[i]
            blocksItemCount = blocksPreviousItemCount + applicationContentWrapperCandidate.displayedBlocksCount + 1
            if (blocksItemCount > blockItemPosition) {
                applicationContentWrapper = applicationContentWrapperCandidate
                // When the counts are equal the row is the section header and block stays null;
                // later rows subtract that header to index blocks from 0.
                if (blocksPreviousItemCount < blockItemPosition) {
                    val blockPosition = blockItemPosition - blocksPreviousItemCount - 1
                    block = applicationContentWrapperCandidate.getBlockAt(blockPosition)
                }
            }
            blocksPreviousItemCount = blocksItemCount
            i++
        }
        // A found wrapper with a null block marks a content header row.
        return ApplicationBlockItem(applicationContentWrapper, block)
    }

    @ViewType
    private fun getBlockViewType(block: CalvevelBlock?): Int {
        // A null block means a content header row. Image list, link, text and title blocks choose
        // their type from their aspect. A content widget that is not a hotel gets
        // UNKNOWN_VIEW_TYPE and an empty view, like any unmatched type.
        return block?.let {
            return when (block.type) {
                CalvevelBlock.TYPE.PUBLIC_TRANSPORT -> PUBLIC_TRANSPORT_VIEW_TYPE
                CalvevelBlock.TYPE.IMAGE -> IMAGE_VIEW_TYPE
                // The catalog aspect is checked first, so a rotating catalog list still uses the
                // catalog type.
                CalvevelBlock.TYPE.IMAGE_LIST -> if (block.calvevelBlockImageList?.aspect == CalvevelBlockImageList.ASPECT.CATALOG) IMAGE_LIST_CATALOG_VIEW_TYPE else {
                    if (block.calvevelBlockImageList?.isRotating == true) ROTATING_IMAGE_LIST_VIEW_TYPE else IMAGE_LIST_VIEW_TYPE
                }
                CalvevelBlock.TYPE.KEY_VALUES -> KEY_VALUES_VIEW_TYPE
                CalvevelBlock.TYPE.SERVICES -> SERVICE_LIST_VIEW_TYPE
                CalvevelBlock.TYPE.RATING -> RATING_VIEW_TYPE
                CalvevelBlock.TYPE.LINK ->
                    when (block.calvevelBlockLink?.aspect) {
                        CalvevelBlockLink.ASPECT.BUTTON -> BUTTON_LINK_VIEW_TYPE
                        CalvevelBlockLink.ASPECT.TITLE -> LINK_VIEW_TYPE
                        else -> LINK_ROW_VIEW_TYPE
                    }
                CalvevelBlock.TYPE.TEXT ->
                    if (block.calvevelBlockText?.aspect == CalvevelBlockText.ASPECT.HTML_TEXT) HTML_TEXT_VIEW_TYPE
                    else TEXT_VIEW_TYPE
                CalvevelBlock.TYPE.TEXT_LIST -> TEXT_LIST_VIEW_TYPE
                CalvevelBlock.TYPE.TITLE ->
                    when (block.calvevelBlockTitle?.aspect) {
                        CalvevelBlockTitle.ASPECT.PRODUCT_TITLE -> TITLE_PRODUCT_VIEW_TYPE
                        CalvevelBlockTitle.ASPECT.CONTENT_TITLE -> TITLE_CONTENT_VIEW_TYPE
                        else -> TITLE_PART_VIEW_TYPE
                    }
                CalvevelBlock.TYPE.PRICE_LIST -> PRICE_LIST_VIEW_TYPE
                CalvevelBlock.TYPE.OFFERS -> OFFER_LIST_VIEW_TYPE
                CalvevelBlock.TYPE.CONTENT_WIDGET -> return if (block.calvevelBlockContentWidget?.isHotel == true) {
                    CONTENT_WIDGET_HOTEL_VIEW_TYPE
                } else {
                    UNKNOWN_VIEW_TYPE
                }
                CalvevelBlock.TYPE.PANORAMIC -> OUTDOOR_VIEW_TYPE
                else -> UNKNOWN_VIEW_TYPE
            }
        } ?: APPLICATION_CONTENT_HEADER_VIEW_TYPE
    }

    //endregion

    override fun openOutdoor(position: LatLng) {
        // These overrides pass holder callbacks to the listener; without a listener they do
        // nothing.
        listener?.openOutdoor(position)
    }

    override fun searchPoiAroundClicked(withMicrophone: Boolean) {
        listener?.searchPoiAroundClicked(withMicrophone)
    }

    override fun searchCategoryAround(categoriesMenuItem: CategoriesMenuItem) {
        listener?.searchCategoryAround(categoriesMenuItem)
    }

    override fun onVdeClick(calvevelVde: CalvevelVde) {
        listener?.onVDEClicked(calvevelVde)
    }

    fun refreshStats() {
        // Marks every wrapper to send its tag again and rebinds all rows without changing any
        // count.
        applicationContentWrappers.forEach { it.shouldSendTag = true }
        notifyDataSetChanged()
    }

    fun refresh(location: CalvevelLocation) {
        // itemCount and the displayed rows keep their old values until setApplicationContents or
        // notifyBlocksChanged is called.
        this.location = location
        applicationContentWrappers.clear()
    }

    /**
     * With open = true, annotated values may also fall outside this list, which the else branch of
     * onCreateViewHolder handles.
     */
    @IntDef(value = [UNKNOWN_VIEW_TYPE, IMAGE_VIEW_TYPE, IMAGE_LIST_VIEW_TYPE, ROTATING_IMAGE_LIST_VIEW_TYPE, KEY_VALUES_VIEW_TYPE, BUTTON_LINK_VIEW_TYPE, LINK_ROW_VIEW_TYPE, RATING_VIEW_TYPE, SERVICE_LIST_VIEW_TYPE, TEXT_VIEW_TYPE, HTML_TEXT_VIEW_TYPE, TEXT_LIST_VIEW_TYPE, TITLE_PART_VIEW_TYPE, TITLE_PRODUCT_VIEW_TYPE, PRICE_LIST_VIEW_TYPE, OFFER_LIST_VIEW_TYPE, OUTDOOR_VIEW_TYPE, APPLICATION_CONTENT_HEADER_VIEW_TYPE, HEADER_VIEW_TYPE, FOOTER_VIEW_TYPE, SEARCH_POI_VIEW_TYPE, CONTENT_WIDGET_HOTEL_VIEW_TYPE, TITLE_CONTENT_VIEW_TYPE, LINK_VIEW_TYPE, IMAGE_LIST_CATALOG_VIEW_TYPE, PUBLIC_TRANSPORT_VIEW_TYPE, CONFIG_BANNER_VIEW_TYPE], open = true)
    annotation class ViewType

    /**
     * Implemented by the host to bind the footer and to receive the clicks that the adapter
     * forwards from its holders.
     */
    interface PoiBlocksListener {
        fun onBindFooter()
        fun onClickCalvevelConfigBanner(url: String, title: String)
        fun openOutdoor(position: LatLng)
        fun searchCategoryAround(categoriesMenuItem: CategoriesMenuItem)
        fun searchPoiAroundClicked(withMicrophone: Boolean)
        fun onVDEClicked(calvevelVde: CalvevelVde)
    }

    companion object {
        /** Number of items before all blocks */
        const val PRE_ITEM_COUNT = 1

        /**
         * Each value maps to one branch of onCreateViewHolder. LINK_ROW and LINK both create
         * BlockLinkViewHolder but keep separate types.
         */
        const val UNKNOWN_VIEW_TYPE = -1
        const val IMAGE_VIEW_TYPE = 1
        const val IMAGE_LIST_VIEW_TYPE = 2
        const val ROTATING_IMAGE_LIST_VIEW_TYPE = 3
        const val DEFAULT_VIEW_TYPE = 0
        const val KEY_VALUES_VIEW_TYPE = 5
        const val BUTTON_LINK_VIEW_TYPE = 6
        const val LINK_ROW_VIEW_TYPE = 7
        const val RATING_VIEW_TYPE = 8
        const val SERVICE_LIST_VIEW_TYPE = 9
        const val TEXT_VIEW_TYPE = 10
        const val HTML_TEXT_VIEW_TYPE = 11
        const val TEXT_LIST_VIEW_TYPE = 12
        const val TITLE_PART_VIEW_TYPE = 13
        const val TITLE_PRODUCT_VIEW_TYPE = 14
        const val PRICE_LIST_VIEW_TYPE = 15
        const val OFFER_LIST_VIEW_TYPE = 16
        const val OUTDOOR_VIEW_TYPE = 17
        const val APPLICATION_CONTENT_HEADER_VIEW_TYPE = 19
        const val HEADER_VIEW_TYPE = 20
        const val FOOTER_VIEW_TYPE = 21
        const val SEARCH_POI_VIEW_TYPE = 23
        const val CONTENT_WIDGET_HOTEL_VIEW_TYPE = 24
        const val TITLE_CONTENT_VIEW_TYPE = 25
        const val LINK_VIEW_TYPE = 26
        const val IMAGE_LIST_CATALOG_VIEW_TYPE = 27
        const val PUBLIC_TRANSPORT_VIEW_TYPE = 28
        const val CONFIG_BANNER_VIEW_TYPE = 29

        /** Number of items after all blocks */
        const val POST_ITEM_COUNT = 3
    }
}
