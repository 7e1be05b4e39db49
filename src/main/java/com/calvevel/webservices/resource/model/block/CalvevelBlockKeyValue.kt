package com.calvevel.webservices.resource.model.block

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.webservices.resource.json.location.blocks.BlockKeyValueJson
import com.calvevel.webservices.resource.json.location.blocks.BlockValueJson
import java.io.Serializable

/**
 * An key information block is a serializable class used to provide an optimal data access to an
 * [CalvevelKeyIconValue] list. It consists of a key and a text
 * @property key the key of the block
 * @property text the text of the block
 * @property values values of the text to highlight
 */
data class CalvevelBlockKeyValue(
        val key: String,
        val text: String?,
        val values: List<CalvevelKeyIconValue>?) : Serializable, Parcelable {

    /**
     * Indicates this block infogrid has a valid key and has to be displayed
     */
    fun hasKey(): Boolean =
            key.isNotEmpty()

    /**
     * Indicates this block has a valid text and has to be displayed
     */
    fun hasText(): Boolean =
            !text.isNullOrEmpty()

    /**
     * A key information block's key words is a serializable class used to provide an optimal data access to an
     * [CalvevelKeyIconValue] list. It consists of a text of the block and optionally an icon url
     * @property text the text of the block
     * @property iconUrl value of the text to highlight
     */
    data class CalvevelKeyIconValue(val text: String?, val iconUrl: String?) : Parcelable, Serializable {
        /**
         * Checks if this value has an icon url
         */
        fun hasIconUrl(): Boolean =
                !iconUrl.isNullOrEmpty()

        /**
         * Checks if this value has text
         */
        fun hasText(): Boolean =
                !text.isNullOrEmpty()

        /**
         * An information block value is a serializable class used to provide an optimal data access from a parcel.
         *
         * @param parcel the parcel with which this model was saved, as via [Parcelable]
         */
        private constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString())

        /**
         * An information block value is a serializable class used to provide an optimal data access from a dto.
         *
         * @param blockValueJson the dto used to map the data
         */
        constructor(blockValueJson: BlockValueJson) : this(
                blockValueJson.text,
                blockValueJson.iconUrl
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                // Written in the same order the parcel constructor reads them back. Either string
                // may be null.
                writeString(text)
                writeString(iconUrl)
            }
        }

        override fun describeContents() = 0

        companion object {
            /**
             * Exposed as a static field so that Android and readTypedList in the outer class can
             * find this creator.
             */
            @JvmField
            val CREATOR = object : Parcelable.Creator<CalvevelKeyIconValue> {
                override fun createFromParcel(source: Parcel): CalvevelKeyIconValue = CalvevelKeyIconValue(source)

                override fun newArray(size: Int): Array<CalvevelKeyIconValue?> = arrayOfNulls(size)
            }
        }
    }


    /**
     * An information block is a serializable class used to provide an optimal data access from a dto.
     *
     * @param blockKeyValueJson (Json dto)[BlockKeyValueJson] bound from the application to block
     */
    constructor(blockKeyValueJson: BlockKeyValueJson) : this(
            blockKeyValueJson.key,
            blockKeyValueJson.text,
            blockKeyValueJson.values?.let { blockValueJsonList ->
                blockValueJsonList.filterNotNull().map { blockValueJson ->
                    CalvevelKeyIconValue(blockValueJson)
                }
            }
    )

    /**
     * An information block is a serializable class used to provide an optimal data access from a parcel.
     *
     * @param parcel the parcel with which this model was saved, as via [Parcelable]
     */
    @Suppress("UNCHECKED_CAST")
    private constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString(),
            ArrayList<CalvevelKeyIconValue>().apply {
                // This always yields a list. If writeToParcel wrote a null values list,
                // readTypedList leaves this list empty, so a null values list comes back as an
                // empty one.
                parcel.readTypedList(this, CalvevelKeyIconValue.CREATOR)
            })

    /**
     * The field order here must match the parcel constructor: key, then text, then values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(key)
            writeString(text)
            // Each element is written through its own writeToParcel, with no class name, so
            // reading it back needs CalvevelKeyIconValue.CREATOR.
            writeTypedList(values)
        }
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalvevelBlockKeyValue> {
            override fun createFromParcel(source: Parcel): CalvevelBlockKeyValue {
                return CalvevelBlockKeyValue(source)
            }

            override fun newArray(size: Int): Array<CalvevelBlockKeyValue?> {
                return arrayOfNulls(size)
            }
        }
    }
}
