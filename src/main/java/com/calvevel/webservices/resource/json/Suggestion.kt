/*
 * Models one search suggestion that Jackson reads from JSON and that Android passes between
 * components as a Parcelable. Jackson fills the constructor properties, and any unknown JSON keys
 * are dropped. The four ignored properties (inputChars, rank, histType and calvevelLocation) are
 * set after construction. The secondary constructors build suggestions locally, either from a name
 * and address or from a CalvevelLocation. Equality compares cleaned-up labels, so the same place
 * with different highlight markup counts as one suggestion. Parceling writes and reads the fields
 * in one fixed order.
 */
package com.calvevel.webservices.resource.json

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonValue
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class Suggestion(
    @JsonProperty("labels") val labels: List<String> = emptyList(),
    @JsonProperty("icon_urls") val iconUrls: List<String> = emptyList(),
    @JsonProperty("type") val type: Type = Type.unknown,
    @JsonProperty("subtype") private val subType: SubType = SubType(),
    @JsonProperty("lat") val latitude: Double = 0.0,
    @JsonProperty("lng") val longitude: Double = 0.0,
    @JsonProperty("brandIconUrl") var brandIconUrl: String? = null
) : Parcelable, Serializable {

    /**
     * The parts of text characters typed in input fields that has lead to this suggestion
     */
    @JsonIgnore
    var inputChars: String = ""

    /**
     * The second index of this suggestion in the global list
     */
    @JsonIgnore
    var rank: Int = 0

    /**
     * Starts equal to type. isLocated reads it only when type is localHistory, to tell a saved poi
     * or address from other history entries.
     */
    @JsonIgnore
    var histType: Type= type

    @JsonIgnore
    var calvevelLocation: CalvevelLocation? = null
        /**
         * Only the CalvevelLocation constructor and the parcel constructor assign it, so
         * JSON-built suggestions keep it null.
         */
        private set

    /**
     * Return the identifier contained on this suggestion
     * The sub property can be "rubric_id" or "rubric_parent" or "id" or "parent"
     */
    val subTypeId: String by lazy {
        // Computed once, on first read. It checks sources in order: a POI location's rubricId,
        // then its rubricParent, then a non-empty subType.id, then subType.parent.
        val location = calvevelLocation?.takeIf { it.isPoi() }
        // Use the calvevelLocation if it is a POI
        var typeId = location?.rubricId
        var typeParent = location?.rubricParent
        // Otherwise if type is rubric return the subtype id
        if (type == Type.rubric) {
            // For rubric suggestions, subType.id wins over any location value. Because it is never
            // null, the chain below returns it even when it is empty.
            typeId = subType.id
        }
        // Otherwise return the subtype id or the subtype parent
        typeId ?: typeParent ?: subType.id.takeIf { it.isNotEmpty() } ?: subType.parent
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them: labels, icons, type,
     * subType, coordinates, brand icon, then inputChars, rank, histType and calvevelLocation.
     */
    private constructor(parcel: Parcel): this(
        labels = ArrayList<String>().also { parcel.readStringList(it) },
        iconUrls = ArrayList<String>().also { parcel.readStringList(it) },
        type = Type.values()[parcel.readInt()],
        subType = parcel.readParcelable(SubType::class.java.classLoader)!!,
        latitude = parcel.readDouble(),
        longitude = parcel.readDouble(),
        brandIconUrl = parcel.readString()
    ) {
        // readString can return null, so a missing value becomes an empty string to match the
        // property's non-null default.
        inputChars = parcel.readString() ?: ""
        rank = parcel.readInt()
        // Types are parceled by ordinal, so this index is valid only if Type keeps the order it
        // had when the parcel was written.
        histType = Type.values()[parcel.readInt()]
        calvevelLocation =
            parcel.readParcelable(CalvevelLocation::class.java.classLoader)
    }

    /**
     * Joins labels with spaces and leaves out the home/work title, then strips commas and <em>
     * tags. For example, labels ["<em>Par</em>is", "France"] give "Paris France".
     */
    @JsonIgnore
    private fun getStringLabelsForCompare(): String {
        return getStringLabels(" ", false)
            .replace(",", "")
            .replace("<em>", "")
            .replace("</em>", "")
    }

    /**
     * Two suggestions are equal only when their cleaned labels match and both are, or both are
     * not, home/work favorites.
     */
    override fun equals(other: Any?) = when {
        this === other -> true
        other !is Suggestion -> false
        else -> getStringLabelsForCompare() == other.getStringLabelsForCompare() && this.isHomeOrWorkFavorite() == other.isHomeOrWorkFavorite()
    }

    /**
     * Hashes only the cleaned labels. Equal suggestions always share these, so hashing stays
     * consistent with equals.
     */
    override fun hashCode() = getStringLabelsForCompare().hashCode()

    @JsonIgnore
    fun getStringImages(): String {
        return iconUrls.joinToString("\n")
    }

    /**
     * Gives Java callers a one-argument overload that keeps the home/work title.
     */
    @JvmOverloads
    fun getStringLabels(sep: String, includeHomeWorkTitle: Boolean = true): String {
        return getLabels(includeHomeWorkTitle).joinToString(separator = sep)
    }

    @JsonIgnore
    fun hasBrandIconUrl(): Boolean {
        return !brandIconUrl.isNullOrEmpty()
    }

    @JsonIgnore
    fun hasFirstLabel(locationLabel: String): Boolean {
        // True only when there is exactly one label and it equals locationLabel.
        return labels.size == 1 && labels[0] == locationLabel
    }

    @JsonIgnore
    fun hasIconUrl(): Boolean {
        return iconUrls.isNotEmpty()
    }

    @JsonIgnore
    fun isEmptyFavorite(): Boolean {
        return type == Type.favoritesEmptyHome || type == Type.favoritesEmptyWork
    }

    @JsonIgnore
    fun isHomeOrWorkFavorite(): Boolean {
        return type == Type.favoritesHome || type == Type.favoritesWork || type == Type.favoritesEmptyHome || type == Type.favoritesEmptyWork
    }

    //<editor-fold desc="Business">
    @JsonIgnore
    fun isLocated(): Boolean {
        // Tells whether the suggestion stands for a concrete place. Example: a localHistory entry
        // whose histType is address returns true, while an empty home favorite returns false.
        return when (type) {
            Type.unknown, Type.myLocation, Type.store_chain, Type.search, Type.rubric, Type.contact -> false
            Type.localHistory -> histType== Type.poi || histType== Type.address
            Type.favoritesEmptyHome, Type.favoritesEmptyWork -> false
            else -> true
        }
    }

    @JsonIgnore
    fun isMyLocation() = type == Type.myLocation

    //</editor-fold>

    constructor(name: String?, address: String?, type: Type): this(
        labels = listOfNotNull(name, address).filter { it.isNotEmpty() },
        iconUrls = emptyList(),
        type = type,
        subType = SubType(),
        latitude = 0.0,
        longitude = 0.0,
    )

    /**
     * Labels are the location's label and its address label, with null or empty ones dropped. Type
     * is address or poi, depending on isAddress.
     */
    constructor(calvevelLocation: CalvevelLocation): this(
        labels = listOfNotNull(calvevelLocation.label, calvevelLocation.address.label).filter { it.isNotEmpty() },
        iconUrls = emptyList(),
        type = if (calvevelLocation.isAddress) { Type.address } else { Type.poi },
        subType = SubType(),
        latitude = calvevelLocation.coordinate.latitude,
        longitude = calvevelLocation.coordinate.longitude,
    ) {
        this.calvevelLocation = calvevelLocation
    }

    //<editor-fold desc="functions">

    private fun getLabels(includeHomeWorkTitle: Boolean): List<String> {

        // For home/work favorites, the first label is treated as the title, and it is dropped when
        // the caller asks to exclude it.
        return if (includeHomeWorkTitle || !isHomeOrWorkFavorite()) labels else labels.subList(
            1,
            labels.size
        )
    }

    //</editor-fold>

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(labels)
        parcel.writeStringList(iconUrls)
        parcel.writeInt(type.ordinal)
        parcel.writeParcelable(subType, flags)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeString(brandIconUrl)
        parcel.writeString(inputChars)
        parcel.writeInt(rank)
        parcel.writeInt(histType.ordinal)
        // May be null; only the CalvevelLocation constructor sets it.
        parcel.writeParcelable(calvevelLocation, flags)
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Suggestion> = object : Parcelable.Creator<Suggestion> {
            override fun createFromParcel(parcel: Parcel): Suggestion {
                return Suggestion(parcel)
            }

            override fun newArray(size: Int): Array<Suggestion?> {
                return arrayOfNulls(size)
            }
        }
    }

    /****************************************************************************
     **************************** Nested class ***********************************
     ****************************************************************************/

    //<editor-fold desc="Nested class">
    enum class Type(
        @get:JsonValue val code: String
    ) {
        unknown("unknown"),

        store_chain("store_chain"),
        /**
         * Include Poi local history and ADDRESS local history
         */
        localHistory("localHistory"),

        address("address"),

        search("search"),

        poi("poi"),
        myLocation("myLocation"),
        rubric("rubric"),

        favoritesHome("favoritesHome"),
        favoritesWork("favoritesWork"),
        favoritesEmptyHome("favoritesEmptyHome"),
        favoritesEmptyWork("favoritesEmptyWork"),
        favoritesOther("favoritesOther"),

        contact("contact")
    }
}
