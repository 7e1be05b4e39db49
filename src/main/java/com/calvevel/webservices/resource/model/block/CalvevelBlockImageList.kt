package com.calvevel.webservices.resource.model.block

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.webservices.resource.json.location.blocks.BlockJson
import java.io.Serializable

/**
 * An image block is a serializable class used to provide an optimal data access to an
 * [CalvevelBlockImage] list.
 *
 * @property blockImageList list of image dto
 * @property isRotating     does the image list is auto rotate with time or not
 * @property aspect         aspect ratio of the image list
 * @constructor Create Calvevel block image list
 */
data class CalvevelBlockImageList(
        val blockImageList: List<CalvevelBlockImage>,
        val isRotating: Boolean,
        val aspect: ASPECT) : Serializable, Parcelable {

    /**
     * Has valid aspect ratio to display an image list
     */
    fun hasAspect(): Boolean =
            aspect !== ASPECT.UNDEFINED

    /**
     * List of possible aspect ratio for an image block list
     *
     * @see CLASSIC
     * @see CATALOG
     * @see UNDEFINED
     */
    enum class ASPECT {
        /**
         * Parcels store the ordinal of these constants, so reordering or inserting constants
         * changes how existing parcels are read back.
         */
        CLASSIC,
        CATALOG,
        UNDEFINED
    }

    /**
     * An image block list constructed from a [BlockJson] and an app id is a serializable class used to provide an optimal data access to an
     * [CalvevelBlockImage] list.
     *
     * @param blockJson The json block to get image list
     * @param appId The app id passed to each image
     * @constructor Create Calvevel block image list
     */
    constructor(blockJson: BlockJson, appId: String) : this(
            blockImageList = blockJson.list?.map { CalvevelBlockImage(it, appId) } ?: emptyList(),
            isRotating = blockJson.rotate == true,
            aspect = when (blockJson.aspect) {
                // Any other aspect, including null, maps to UNDEFINED, which hasAspect reports as
                // false. A null rotate becomes false in the same way.
                BlockJson.Aspect.Classic -> ASPECT.CLASSIC
                BlockJson.Aspect.Catalog -> ASPECT.CATALOG
                else -> ASPECT.UNDEFINED
            }
    )

    /**
     * An image block is a serializable class used to provide an optimal data access from a parcel.
     *
     * @param parcel Parcel used for serialization
     * @constructor Create Calvevel block image list from a parcel
     */
    @Suppress("UNCHECKED_CAST")
    private constructor(parcel: Parcel) : this(
            blockImageList = ArrayList<CalvevelBlockImage>().apply {
                // Reads must follow the write order in writeToParcel: the list, then the rotation
                // byte, then the aspect ordinal.
                parcel.readTypedList(this, CalvevelBlockImage.CREATOR)
            },
            isRotating = parcel.readByte() != 0.toByte(),
            aspect = ASPECT.values()[parcel.readInt()])

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeTypedList(blockImageList)
            writeByte((if (isRotating) 1 else 0).toByte())
            // The ordinal is read back as an index into ASPECT.values().
            writeInt(aspect.ordinal)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalvevelBlockImageList> {
            override fun createFromParcel(source: Parcel): CalvevelBlockImageList {
                return CalvevelBlockImageList(source)
            }

            override fun newArray(size: Int): Array<CalvevelBlockImageList?> {
                return arrayOfNulls(size)
            }
        }
    }
}
