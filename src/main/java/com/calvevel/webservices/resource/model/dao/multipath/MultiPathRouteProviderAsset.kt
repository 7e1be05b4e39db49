/*
 * Holds one platform-tagged image for a route provider, parsed from a JSON logo entry and passed
 * between Android components as a Parcelable. The companion parser accepts an entry only if its
 * platform text contains the Android marker and it has an image. The private parcel constructor
 * must read the fields in the same order that writeToParcel writes them.
 */
package com.calvevel.webservices.resource.model.dao.multipath

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import org.json.JSONObject

/**
 * Part of [com.calvevel.webservices.resource.model.dao.multipath.MultiPathRouteProviderInfo]
 */
data class MultiPathRouteProviderAsset(
        val platform: String,
        val image: String
) : Parcelable, Serializable {

    companion object {
        const val PLATFORM_ANDROID = "android"
        const val KEY_PLATFORM = "platform"
        const val KEY_IMAGE = "image"

        /**
         * The match is by substring, so a platform such as "android_hdpi" passes and is stored
         * unchanged. A missing platform gives an empty string, which fails the check. A missing
         * image makes optString(key, null) return null, so the call returns null.
         */
        fun getMultiPathRouteProviderAsset(json: JSONObject): MultiPathRouteProviderAsset? =
                json.optString(KEY_PLATFORM)
                        ?.takeIf { it.contains(PLATFORM_ANDROID) }
                        ?.let {
                            json.optString(KEY_IMAGE, null)
                                    ?.let { imageUrl ->
                                        MultiPathRouteProviderAsset(platform = it, image = imageUrl)
                                    }
                        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<MultiPathRouteProviderAsset> {
            override fun createFromParcel(source: Parcel): MultiPathRouteProviderAsset =
                    MultiPathRouteProviderAsset(source)

            override fun newArray(size: Int): Array<MultiPathRouteProviderAsset?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads platform, then image, in the order writeToParcel uses. The !! relies on both
     * properties being non-null when written.
     */
    private constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(platform)
            writeString(image)
        }
    }

    override fun describeContents(): Int = 0
}
