/*
 * Holds the inputs for one search (map area, free-text query, suggestion, coordinate, category or
 * polyline) and turns them into parameters for the location and POI requests. The `with…` and
 * `update…` methods mutate this same instance and return it, so calls can be chained before
 * `search` hands the builder to `SearchManager`. `SearchManager` reads `coordinate`,
 * `calvevelCategory` and `query` to choose a request type, then calls one of the
 * `build…`/`…Params` methods here. The builder is parcelled field by field in a fixed order;
 * `_polyline` is not written, so a restored builder relies on the selected route for its polyline.
 */
package com.calvevel.app.common.search.searchhandler

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.calvevel.app.common.miscellaneous.CalvevelCategoryMenu
import com.calvevel.app.map.MapData
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem
import com.calvevel.app.routes.RoutesDataHolder
import com.calvevel.common.model.LatLng
import com.calvevel.services.requests.GetLocationByCoordinatesRequest
import com.calvevel.services.requests.GetLocationByQueryRequest
import com.calvevel.services.requests.GetPOIsByJourneyRequest
import com.calvevel.services.requests.GetPoisRequest
import com.calvevel.utils.TextFormatUtil
import com.calvevel.webservices.resource.json.Suggestion
import com.calvevel.webservices.resource.model.dao.CalvevelPoiFilter
import java.io.Serializable

class SearchBuilder(
    mapData: MapData?,
    private var extendsBoundingBox: Boolean
) : Parcelable, Serializable {

    /**
     * Only changed through `updateMapData`, which stores a fresh copy of the given `MapData`.
     */
    var mapData: MapData? = mapData
        private set

    /**
     * Explicit polyline from `withPolyline`; stays null until set or until the `polyline` getter
     * fills it from the selected route.
     */
    private var _polyline: List<LatLng>? = null

    /** Falls back to the polyline of the selected route and caches it **/
    val polyline: List<LatLng>?
        get() {
            if (_polyline == null) {
                val selectedRoute = RoutesDataHolder.selectedRoute ?: return null
                _polyline = GetPOIsByJourneyRequest.convertToPolyline(selectedRoute.calvevelMultiPathRoute)
            }
            return _polyline
        }
    /**
     * Kept for reference only; the query text sent to the server comes from `_query`, which is
     * derived from the suggestion's labels.
     */
    var suggestion: Suggestion? = null
        private set
    private var _query: String? = null
    var coordinate: LatLng? = null
        private set
    var calvevelCategory: CalvevelCategoryMenu? = null
        private set
    /**
     * Passed to the location-by-query request; set together with `_query` by `withQuery` and
     * `withSuggestion`, but not by `updateSuggestion`.
     */
    private var isForItinerary: Boolean = false

    @GetLocationByQueryRequest.FilterType
    var filter: String? = null
        private set

    /**
     * Precedence is coordinate, then category label, then raw query, so a builder holding both a
     * category and typed text reports the category label here.
     */
    val query: String?
        get() = coordinate?.toString() ?: calvevelCategory?.label ?: _query

    /**
     * True only when a category was chosen without any typed or suggested text.
     */
    val isFromCategorySearch: Boolean
        get() = _query == null && calvevelCategory != null

    /**
     * Reads fields in exactly the order `writeToParcel` writes them; changing one side without the
     * other shifts every later value.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readParcelable<MapData>(MapData::class.java.classLoader),
        parcel.readByte() != 0.toByte()
    ) {
        suggestion = parcel.readParcelable(Suggestion::class.java.classLoader)
        _query = parcel.readString()
        coordinate = parcel.readParcelable(LatLng::class.java.classLoader)
        calvevelCategory = parcel.readParcelable(CalvevelCategoryMenu::class.java.classLoader)
        isForItinerary = parcel.readByte() != 0.toByte()
        filter = parcel.readString()
    }

    fun extendsBoundingBox(): Boolean = extendsBoundingBox

    /**
     * A missing query becomes an empty string and a missing filter defaults to `POI_XOR_ADDRESS`.
     */
    fun buildGetLocationByQueryParams(): GetLocationByQueryRequest.Params =
        GetLocationByQueryRequest.Params(
            _query ?: "",
            mapData?.geoBounds,
            extendsBoundingBox,
            isForItinerary,
            filter ?: GetLocationByQueryRequest.POI_XOR_ADDRESS
        )

    /**
     * When this builder's category has an identifier, only category identifiers are compared.
     * Otherwise only the raw `_query` strings are compared, so two coordinate searches with no
     * query are considered the same.
     */
    fun isSameSearch(other: SearchBuilder?): Boolean {
        if (other == null) {
            return false
        }
        return if (calvevelCategory?.identifier != null) {
            other.calvevelCategory != null && calvevelCategory?.identifier == other.calvevelCategory?.identifier
        } else {
            _query == other._query
        }
    }

    /**
     * Requires `coordinate` to be set; `SearchManager.search` only calls this in the branch where
     * it is non-null.
     */
    internal fun buildLocationByCoordinatesParams(): GetLocationByCoordinatesRequest.Params =
            GetLocationByCoordinatesRequest.Params(coordinate!!)

    /**
     * An absent category gives an empty identifier; the category's filters are copied onto the
     * params when present.
     */
    internal fun calvevelCategoryToAppParams(): GetPoisRequest.Params =
            GetPoisRequest.Params(
                calvevelCategory?.identifier ?: "",
                mapData?.geoBounds,
                extendsBoundingBox
            )
                .apply { calvevelCategory?.filters?.let { setFilters(it) } }

    /**
     * Returns null if there is no polyline (neither explicit nor from a selected route) or no map
     * data; `SearchManager` turns that null into a failure callback.
     */
    internal fun calvevelCategoryToJourneyParams(): GetPOIsByJourneyRequest.Params? {
        val polyline = polyline ?: return null
        val mapData = mapData ?: return null

        // Rubric ids are joined with a percent-encoded comma, e.g. ["12","34"] becomes "12%2C34";
        // without rubric ids the category identifier is used, else an empty string.
        val identifiersString = calvevelCategory
                ?.rubricIds
                ?.joinToString("%2C")
                ?: calvevelCategory?.identifier
                ?: ""

        return GetPOIsByJourneyRequest.Params(
                mapData.zoomLevel,
                mapData.geoBounds,
                polyline,
                identifiersString,
                calvevelCategory?.type != CalvevelCategoryMenu.SearchType.RUBRIC,
                extendsBoundingBox
        )
    }

    internal fun calvevelCategoryToRubricParams(): GetPoisRequest.Params =
            GetPoisRequest.Params(calvevelCategory?.rubricIds ?: emptyArray(), mapData?.geoBounds, extendsBoundingBox)
                    .apply { calvevelCategory?.filters?.let { setFilters(it) } }

    /**
     * Checks the route holder rather than reading `polyline`, so it can return true while
     * `calvevelCategoryToJourneyParams` still returns null.
     */
    internal fun hasPolyline(): Boolean = _polyline != null || RoutesDataHolder.hasRoute()

    /** USE THIS method to ask for a new search **/
    fun search(callback: SearchCallback) {
        SearchManager.search(this, callback)
    }

    override fun toString(): String {
        return "SearchBuilder{" +
                "mapData=" + mapData +
                ", extendsBoundingBox=" + extendsBoundingBox +
                ", suggestion=" + suggestion +
                ", _query='" + _query + '\''.toString() +
                ", coordinate=" + coordinate +
                ", calvevelCategory=" + calvevelCategory +
                ", isForItinerary=" + isForItinerary +
                ", filter=" + filter +
                '}'.toString()
    }

    /**
     * Returns false and stores nothing when no category is set.
     */
    fun updateFilters(filterValues: ArrayList<CalvevelPoiFilter>): Boolean = calvevelCategory?.let { category ->
        category.filters = filterValues
        true
    } ?: false

    /** [updateMapData] will return the SearchBuilder with updated mapData values and extendsBoundingBox set to false **/
    fun updateMapData(mapData: MapData): SearchBuilder = apply {
        // Copies the values instead of keeping the caller's instance, but the category's
        // `displayMapData` receives the caller's object itself.
        this.mapData = MapData(mapData.zoomLevel, mapData.geoBounds, mapData.location)
        extendsBoundingBox = false
        calvevelCategory?.displayMapData = mapData
    }

    /**
     * Unlike `withSuggestion`, leaves `isForItinerary` and `filter` as they were.
     */
    fun updateSuggestion(suggestion: Suggestion): SearchBuilder = apply {
        this.suggestion = suggestion
        _query = TextFormatUtil.removeHtmlItalic(suggestion.getStringLabels(", ", false))
    }

    fun withCategoriesMenuItem(categoriesMenuItem: CategoriesMenuItem): SearchBuilder = withCategory(CalvevelCategoryMenu(categoriesMenuItem, mapData))

    /**
     * The category's display map data is overwritten with this builder's current `mapData`, which
     * may be null.
     */
    fun withCategory(calvevelCategory: CalvevelCategoryMenu): SearchBuilder = apply {
        calvevelCategory.displayMapData = mapData
        this.calvevelCategory = calvevelCategory
    }

    fun withCoordinate(coordinate: LatLng): SearchBuilder = apply {
        this.coordinate = coordinate
    }

    fun withCoordinate(coordinate: Location): SearchBuilder = withCoordinate(LatLng(coordinate))

    fun withPolyline(polyline: List<LatLng>): SearchBuilder = apply {
        this._polyline = polyline
    }

    fun withQuery(query: String, isForItinerary: Boolean, @GetLocationByQueryRequest.FilterType filter: String): SearchBuilder = apply {
        this._query = query
        this.isForItinerary = isForItinerary
        this.filter = filter
    }

    fun withSuggestion(suggestion: Suggestion, isForItinerary: Boolean, @GetLocationByQueryRequest.FilterType filter: String): SearchBuilder = apply {
        _query = TextFormatUtil.removeHtmlItalic(suggestion.getStringLabels(", ", false))
        this.suggestion = suggestion
        this.isForItinerary = isForItinerary
        this.filter = filter
    }

    /**
     * Write order must match the private parcel constructor; the polyline is not parcelled.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(mapData, flags)
        dest.writeByte((if (extendsBoundingBox) 1 else 0).toByte())
        dest.writeParcelable(suggestion, flags)
        dest.writeString(_query)
        dest.writeParcelable(coordinate, flags)
        dest.writeParcelable(calvevelCategory, flags)
        dest.writeByte((if (isForItinerary) 1 else 0).toByte())
        dest.writeString(filter)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchBuilder> = object : Parcelable.Creator<SearchBuilder> {
            override fun createFromParcel(source: Parcel): SearchBuilder =
                    SearchBuilder(source)

            override fun newArray(size: Int): Array<SearchBuilder?> = arrayOfNulls(size)
        }
    }
}
