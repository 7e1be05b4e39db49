/*
 * Models a multiple-choice filter whose choices sit either in one flat list or grouped into
 * sections, and turns the active choices into a request parameter. Instances come from parsed
 * JSON, from a copy of another instance with the user flag reset, or from a Parcel. Whenever
 * sections exist, the flat values are ignored, both for the first value and for request building.
 */
package com.calvevel.webservices.resource.model.dao

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.VisibleForTesting
import com.calvevel.webservices.resource.model.filters.PoiFilterJson

data class CalvevelFilterMultipleChoice(
    override val type: String,
    override val label: String?,
    override val subLabel: String?,
    override var isUsedByUser: Boolean = false,
    private val parameter: String,
    val values: List<CalvevelFilterChoiceValue>,
    val sections: List<CalvevelFilterChoiceSection>
) : CalvevelPoiFilter() {

    /**
     * Computed once on first access. A non-empty section list wins even if its first section has
     * no values, giving null although flat values may exist.
     */
    val firstValue: CalvevelFilterChoiceValue? by lazy {
        if (sections.isNotEmpty()) sections.first().values.firstOrNull()
        else values.firstOrNull()
    }

    /**
     * Throws if the JSON lacks a parameter; missing values or sections become empty lists, and the
     * user flag starts false.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    internal constructor(filter: PoiFilterJson) : this(
        filter.type,
        filter.label,
        filter.subLabel,
        false,
        filter.parameter!!,
        filter.values?.map { CalvevelFilterChoiceValue(it) } ?: emptyList(),
        filter.sections?.map { CalvevelFilterChoiceSection(it) } ?: emptyList(),
    )

    /**
     * Rebuilds each value and section through their own constructors and resets isUsedByUser to
     * false.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    internal constructor(origin: CalvevelFilterMultipleChoice) : this(
        origin.type,
        origin.label,
        origin.subLabel,
        false,
        origin.parameter,
        origin.values.map { CalvevelFilterChoiceValue(it) },
        origin.sections.map { CalvevelFilterChoiceSection(it) },
    )

    /**
     * Reads fields in the same order writeToParcel writes them after the type, which CREATOR has
     * already consumed; any nonzero byte means true.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    internal constructor(type: String, parcel: Parcel) : this(
        type,
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readString()!!,
        ArrayList<CalvevelFilterChoiceValue>().apply { parcel.readTypedList(this, CalvevelFilterChoiceValue.CREATOR) },
        ArrayList<CalvevelFilterChoiceSection>().apply { parcel.readTypedList(this, CalvevelFilterChoiceSection.CREATOR) },
    )

    /**
     * Joins the active values of every section into one comma-separated string, for example "a,c",
     * and adds nothing when no value is active.
     */
    override fun fillRequestParameters(keyValueFilter: HashMap<String, String>) {
        val requestParameterValue = StringBuilder()

        if (sections.isNotEmpty())
            sections.forEach { (_, _, values) -> fillRequestParameters(requestParameterValue, values) }
        else
            fillRequestParameters(requestParameterValue, values)

        if (requestParameterValue.isNotEmpty())
            addFilterValue(keyValueFilter, parameter, requestParameterValue.toString())
    }

    fun getSectionWithType(sectionType: String?): CalvevelFilterChoiceSection? {
        return sections.firstOrNull { it.type == sectionType }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(label)
        dest.writeString(subLabel)
        dest.writeByte(if (isUsedByUser) 1 else 0)
        dest.writeString(parameter)
        dest.writeTypedList(values)
        dest.writeTypedList(sections)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalvevelFilterMultipleChoice> {
            override fun createFromParcel(parcel: Parcel) = CalvevelFilterMultipleChoice(parcel.readString()!!, parcel)
            override fun newArray(size: Int): Array<CalvevelFilterMultipleChoice?> = arrayOfNulls(size)
        }

        /**
         * Appends to an existing non-empty entry, so "x" becomes "x,a,c"; a null or empty entry is
         * replaced.
         */
        private fun addFilterValue(keyValueFilter: java.util.HashMap<String, String>, parameter: String, value: String) {
            val oldInHashMap = keyValueFilter[parameter]
            keyValueFilter[parameter] = if (!oldInHashMap.isNullOrEmpty()) "$oldInHashMap,$value" else value
        }

        private fun fillRequestParameters(requestParameterValue: StringBuilder, values: List<CalvevelFilterChoiceValue>) {
            // Destructuring is positional: the first component is the sent value and the fifth is
            // the active flag.
            for ((value, _, _, _, active) in values) {
                if (active) {
                    if (requestParameterValue.isNotEmpty()) requestParameterValue.append(',')
                    requestParameterValue.append(value)
                }
            }
        }
    }
}
