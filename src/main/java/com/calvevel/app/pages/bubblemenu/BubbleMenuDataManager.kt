/*
 * Records which category menu items stayed attached for at least MIN_DISPLAY_DURATION_MS, with
 * separate records for the filtered and unfiltered lists. Attaching stores a start time for the
 * item. Detaching, or calling prepareForStats, turns entries that lasted long enough into members
 * of the result sets. Only mapData, dataHolder and searchEnabled go through the Parcel, so session
 * fields, timers and result sets start empty after recreation.
 */
package com.calvevel.app.pages.bubblemenu

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.app.map.MapData
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem
import com.calvevel.app.pages.poionroute.PoiOnRouteDataHolder
import com.calvevel.webservices.resource.model.dao.CalvevelVde

class BubbleMenuDataManager() : Parcelable {

    companion object {

        const val MIN_DISPLAY_DURATION_MS = 500L

        @JvmField
        val CREATOR: Parcelable.Creator<BubbleMenuDataManager> = object : Parcelable.Creator<BubbleMenuDataManager> {
            override fun createFromParcel(source: Parcel): BubbleMenuDataManager = BubbleMenuDataManager(source)
            override fun newArray(size: Int): Array<BubbleMenuDataManager?> = arrayOfNulls(size)
        }

        /**
         * Adds the item only if it has a timer that reached the minimum; for example, an item
         * attached at 1000 ms and checked at 1600 ms gives 600 >= 500 and is collected, while a
         * check at 1400 ms gives 400 and it is not.
         */
        private fun collectIfStale(now: Long, item: CategoriesMenuItem, times: MutableMap<CategoriesMenuItem, Long>, items: MutableSet<CategoriesMenuItem>) {
            times[item]?.let { startTime ->
                if (now - startTime >= MIN_DISPLAY_DURATION_MS) {
                    items.add(item)
                    times.remove(item)
                }
            }
        }
    }

    var statSessionId = 0L
    var fromMicrophone = false
    var withInnerVde = false
    var withVde: CalvevelVde? = null

    /**
     * Each map holds the start time in milliseconds of every currently attached item for one list.
     */
    private val notFilteredTimes = HashMap<CategoriesMenuItem, Long>()
    private val filteredTimes = HashMap<CategoriesMenuItem, Long>()

    val notFilteredItems: MutableSet<CategoriesMenuItem> = HashSet()
    val filteredItems: MutableSet<CategoriesMenuItem> = HashSet()

    var mapData: MapData? = null
    var dataHolder: PoiOnRouteDataHolder? = null
    var searchEnabled = false

    private constructor(parcel: Parcel) : this() {
        mapData = parcel.readParcelable(MapData::class.java.classLoader)
        dataHolder = parcel.readParcelable(PoiOnRouteDataHolder::class.java.classLoader)
        searchEnabled = parcel.readByte().toInt() == 1
    }

    /**
     * Attaching an item again overwrites its start time.
     */
    fun onBubbleMenuItemAttached(item: CategoriesMenuItem, filteredList: Boolean) {
        if (filteredList) {
            filteredTimes[item] = System.currentTimeMillis()
        } else {
            notFilteredTimes[item] = System.currentTimeMillis()
        }
    }

    fun onBubbleMenuItemDetached(item: CategoriesMenuItem) {
        val now = System.currentTimeMillis()
        collectIfStale(now, item, filteredTimes, filteredItems)
        collectIfStale(now, item, notFilteredTimes, notFilteredItems)
        // Drops timers that were too short to collect, so the next attach starts fresh.
        filteredTimes.remove(item)
        notFilteredTimes.remove(item)
    }

    /**
     * Items that are still attached but under the minimum keep their timers and can be collected
     * later.
     */
    fun prepareForStats() {
        collectStaleItems(notFilteredTimes, notFilteredItems)
        collectStaleItems(filteredTimes, filteredItems)
    }

    private fun collectStaleItems(times: MutableMap<CategoriesMenuItem, Long>, items: MutableSet<CategoriesMenuItem>) {
        val now = System.currentTimeMillis()
        // Iterates over a copy of the keys because collectIfStale removes entries from times
        // during the loop.
        times.keys.toList().forEach { item ->
            collectIfStale(now, item, times, items)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(mapData, flags)
        dest.writeParcelable(dataHolder, flags)
        dest.writeByte((if (searchEnabled) 1 else 0).toByte())
    }
}
