/*
 * Defines the common shape of POI filters and builds the concrete filter for a type string,
 * whether from parsed JSON, from an existing filter as a copy, or from a Parcel. All three
 * factories dispatch on the same type constants: combobox and multicombobox share one class, while
 * datepicker and any unlisted type yield null, so callers must handle a null filter. Subclasses
 * supply label, type, subLabel, the user-usage flag and how they add request parameters. The
 * parcel creator reads the type string itself and hands the rest of the Parcel to the matching
 * subclass constructor.
 */
package com.calvevel.webservices.resource.model.dao

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.webservices.resource.model.filters.PoiFilterJson
import java.io.Serializable
import java.util.HashMap
import kotlin.jvm.JvmField

abstract class CalvevelPoiFilter : Parcelable, Serializable {

    /**
     * FilterType has runtime retention but declares no values, so it does not limit which strings
     * type may hold.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class FilterType

    companion object {
        const val COMBOBOX = "combobox"
        const val MULTIDATEPICKER = "multidatepicker"
        const val MULTICOMBOBOX = "multicombobox"
        const val MOSAIC = "mosaic"
        const val CHECKBOX = "checkbox"
        const val SLIDER = "slider"
        const val DATEPICKER = "datepicker"
        const val BRANDS = "Marques"

        /**
         * Returns null for datepicker and for any value not listed here, so an unsupported filter
         * from the JSON is dropped rather than rejected.
         */
        fun createPoiFilter(poiFilter: PoiFilterJson): CalvevelPoiFilter? {
            return when (poiFilter.type) {
                COMBOBOX, MULTICOMBOBOX -> CalvevelFilterMultipleChoice(poiFilter)
                MULTIDATEPICKER -> CalvevelFilterMultiDatePicker(poiFilter)
                MOSAIC -> CalvevelFilterMosaic(poiFilter)
                CHECKBOX -> CalvevelFilterCheckbox(poiFilter)
                SLIDER -> CalvevelFilterSlider(poiFilter)
                DATEPICKER -> null
                else -> null
            }
        }

        /**
         * Copies a filter through its subclass copy constructor. Each cast assumes type
         * matches the runtime class; a mismatch throws ClassCastException.
         */
        fun createPoiFilter(poiFilter: CalvevelPoiFilter): CalvevelPoiFilter? {
            return when (poiFilter.type) {
                COMBOBOX, MULTICOMBOBOX -> CalvevelFilterMultipleChoice(poiFilter as CalvevelFilterMultipleChoice)
                MULTIDATEPICKER -> CalvevelFilterMultiDatePicker(poiFilter as CalvevelFilterMultiDatePicker)
                MOSAIC -> CalvevelFilterMosaic(poiFilter as CalvevelFilterMosaic)
                CHECKBOX -> CalvevelFilterCheckbox(poiFilter as CalvevelFilterCheckbox)
                SLIDER -> CalvevelFilterSlider(poiFilter as CalvevelFilterSlider)
                DATEPICKER -> null
                else -> null
            }
        }

        @field:JvmField
        val CREATOR = object : Parcelable.Creator<CalvevelPoiFilter> {

            override fun createFromParcel(source: Parcel): CalvevelPoiFilter? {
                // The filter type is written first and selects the concrete subclass
                val type = source.readString() ?: return null
                // Subclass constructors receive the already-read type and read the remaining
                // fields; for a datepicker or unlisted type, null is returned and the rest of that
                // filter's data stays unread in the parcel.
                return when (type) {
                    COMBOBOX, MULTICOMBOBOX -> CalvevelFilterMultipleChoice(type, source)
                    MULTIDATEPICKER -> CalvevelFilterMultiDatePicker(type, source)
                    MOSAIC -> CalvevelFilterMosaic(type, source)
                    CHECKBOX -> CalvevelFilterCheckbox(type, source)
                    SLIDER -> CalvevelFilterSlider(type, source)
                    DATEPICKER -> null
                    else -> null
                }
            }

            override fun newArray(size: Int): Array<CalvevelPoiFilter?> {
                return arrayOfNulls(size)
            }
        }
    }

    abstract val label: String?

    @FilterType
    abstract val type: String

    abstract val subLabel: String?

    abstract var isUsedByUser: Boolean

    /**
     * Writes entries into the caller-supplied map instead of returning a new one.
     */
    abstract fun fillRequestParameters(keyValueFilter: HashMap<String, String>)

    /**
     * Final, so no subclass can report file descriptors; always 0.
     */
    final override fun describeContents(): Int {
        return 0
    }

    /**
     * Computed once on first access and case-sensitive: a mosaic filter labelled Marques is a
     * brand filter, while a mosaic with any other label, or a checkbox labelled Marques, is not.
     */
    val isBrandFilter: Boolean by lazy{ type == MOSAIC && label == BRANDS }
}
