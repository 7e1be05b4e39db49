/*
 * Android banner view that routes ad requests through AdBannerPresenter and hands the resulting
 * targeting maps to a DoubleClickComposite. Screens call one loadBannerX method. The presenter
 * builds and deduplicates the data, then calls back into loadBanner, getSelectedCarKey and
 * isDataUserAllow, which this view answers from the composite and the stored multipath options.
 * The composite is resumed when the view is attached to a window and paused when it is detached.
 */
package com.calvevel.app.common.ad

import android.content.Context
import android.location.Location
import android.util.AttributeSet
import android.widget.FrameLayout
import com.calvevel.app.common.search.SearchHolder
import com.calvevel.app.pages.options.MultiPathOptionUtil
import com.calvevel.location.CalvevelLocationManager
import com.calvevel.webservices.resource.model.VehicleCarType
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute

class AdBannerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0) : FrameLayout(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
), AdBannerPresenterView {


    /**
     * Declared before the presenter, so every presenter callback that reaches this view finds the
     * composite already built.
     */
    private val doubleClickComposite = DoubleClickComposite(parent = this)

    private val presenter = AdBannerPresenter(this, CalvevelLocationManager.getInstance())


    /**
     * Represents the sizes available for each Emplacement
     */
    enum class Emplacement(val sizes: Array<AdSize>) {
        // Array order is kept per emplacement: MULTIPATH lists the large height first, while
        // ADDRESS and POI_EMPTY start with the standard size.
        ROADBOOK(arrayOf(AdSize(WIDTH_STANDARD, HEIGHT_STANDARD))),
        POI_LIST(arrayOf(AdSize(WIDTH_STANDARD, HEIGHT_STANDARD))),
        ADDRESS(arrayOf(AdSize(WIDTH_STANDARD, HEIGHT_STANDARD),
                AdSize(WIDTH_STANDARD, HEIGHT_LARGE))),
        MULTIPATH(arrayOf(AdSize(WIDTH_STANDARD, HEIGHT_LARGE),
                AdSize(WIDTH_STANDARD, HEIGHT_STANDARD))),
        POI_EMPTY(arrayOf(AdSize(WIDTH_STANDARD, HEIGHT_STANDARD),
                AdSize(WIDTH_STANDARD, HEIGHT_LARGE),
                AdSize(WIDTH_MEDIUM, HEIGHT_RECTANGLE)))
    }

    /**
     * Interface definition for a callback to be invoked when an ad event occurs
     */
    interface AdBannerEventListener {
        /**
         * Called when an ad is successfully added to the banner and is prepared to be displayed
         */
        fun onAdLoaded()

        /**
         * Called when an ad failed to be loaded
         */
        fun onAdRequestFailed()

        /**
         * Called when an ad is tapped
         */
        fun onAdClicked()
    }

    /**
     * Represents an ad size with width and height
     */
    data class AdSize(val width: Int, val height: Int)


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        doubleClickComposite.resume()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        doubleClickComposite.pause()
    }

    /**
     * Falls back to the default car key, so this implementation never returns null even though the
     * interface allows it.
     */
    override fun getSelectedCarKey(): String =
            MultiPathOptionUtil.getSelectedCarKey(context) ?: VehicleCarType.DEFAULT_CAR.key

    override fun isDataUserAllow(): Boolean = doubleClickComposite.isDataUserAllowed()

    /**
     * The presenter calls this only when the map differs from the last one sent for that
     * emplacement.
     */
    override fun loadBanner(emplacement: Emplacement,
                            map: Map<String, String?>,
                            currentLocation: Location?) {
        doubleClickComposite.loadBanner(emplacement, map, currentLocation)
    }

    fun loadBannerAddress(location: CalvevelLocation?) {
        presenter.prepareAddressBanner(location)
    }

    fun loadBannerMultiPath(departureLocation: CalvevelLocation?,
                            arrivalLocation: CalvevelLocation?,
                            multiPathRoute: CalvevelMultiPathRoute?,
                            userSelectedMode: String?) {
        presenter.prepareMultiPathBanner(
                departureLocation,
                arrivalLocation,
                multiPathRoute,
                userSelectedMode
        )
    }

    fun loadBannerPoiEmpty(location: CalvevelLocation?) {
        presenter.preparePoiEmptyBanner(location)
    }

    fun loadBannerPoiList(location: List<CalvevelLocation>?) {
        presenter.preparePoiListBanner(location)
    }

    /**
     * Unlike the presenter method it calls, this entry point requires a non-null route.
     */
    fun loadBannerRoadBook(departureSearch: SearchHolder?,
                           arrivalSearch: SearchHolder?,
                           multiPathRoute: CalvevelMultiPathRoute) {
        presenter.prepareRoadBookBanner(departureSearch, arrivalSearch, multiPathRoute)
    }


    /**
     * Stores the listener on the composite, so events go straight from it to the caller without
     * passing through the presenter.
     */
    fun setOnAdBannerEvent(event: AdBannerEventListener) {
        doubleClickComposite.event = event
    }

    companion object {

        /**
         * Sizes in the units AdSize holds. The width and height pairs are combined in the
         * Emplacement entries.
         */
        const val WIDTH_STANDARD = 320
        const val WIDTH_MEDIUM = 300

        const val HEIGHT_STANDARD = 50
        const val HEIGHT_LARGE = 100
        const val HEIGHT_RECTANGLE = 250
    }
}
