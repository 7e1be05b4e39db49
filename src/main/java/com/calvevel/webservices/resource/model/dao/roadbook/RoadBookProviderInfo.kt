/*
 * Describes the provider of a road book, read from JSON by Jackson and passed between Android
 * components as a Parcelable, with nested Network and Logo types that follow the same pattern.
 * Unknown JSON keys are ignored at each of the three levels. A logo URL is found by walking from
 * the provider to its network and then to the first logo whose platform key matches the prefix
 * plus the label for the given screen density. Each type's private Parcel constructor must read
 * its fields in exactly the order its writeToParcel writes them.
 */
package com.calvevel.webservices.resource.model.dao.roadbook

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.VisibleForTesting
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.calvevel.utils.CalvevelDensity
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class RoadBookProviderInfo(
    @JsonProperty("name") val name: String?,
    @JsonProperty("network") private val network: Network?
) : Parcelable, Serializable {

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Network constructor(
        @JsonProperty("logo") val logos: List<Logo> = emptyList(),
        @JsonProperty("aot") val aot: String?,
        @JsonProperty("link") val link: String?,
        @JsonProperty("name") val name: String?
    ) : Parcelable, Serializable {
        @VisibleForTesting
        fun getUrl(densityDpi: Int): String? {
            // The platform must equal the prefix plus the density label exactly, and the first
            // matching entry wins. An empty list or no match gives null, and so does a matching
            // logo whose image is null.
            return logos.firstOrNull() { it.platform == ASSETS_PLATFORM_PREFIX + CalvevelDensity.getDensityLabel(densityDpi) }?.image
        }

        /**
         * This reads the logos, then aot, link and name, which mirrors writeToParcel below.
         * Reordering either side would shift every later field.
         */
        private constructor(parcel: Parcel) : this(
            ArrayList<Logo>().apply { parcel.readTypedList(this, Logo.CREATOR) },
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(logos)
            parcel.writeString(aot)
            parcel.writeString(link)
            parcel.writeString(name)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Network> = object : Parcelable.Creator<Network> {
                override fun createFromParcel(parcel: Parcel): Network {
                    return Network(parcel)
                }

                override fun newArray(size: Int): Array<Network?> {
                    return arrayOfNulls(size)
                }
            }
        }

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Logo constructor(
        @JsonProperty("platform") val platform: String?,
        @JsonProperty("image") val image: String?
    ) : Parcelable, Serializable {

        /**
         * This reads platform before image, matching the write order below.
         */
        private constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(platform)
            parcel.writeString(image)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Logo> = object : Parcelable.Creator<Logo> {
                override fun createFromParcel(parcel: Parcel): Logo {
                    return Logo(parcel)
                }

                override fun newArray(size: Int): Array<Logo?> {
                    return arrayOfNulls(size)
                }
            }
        }

    }

    /**
     * The name is read before the network, as written at writeToParcel. Network's class loader is
     * passed so that the nested Parcelable class can be resolved.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readParcelable(Network::class.java.classLoader)
    ) {
    }

    /**
     * This returns null when no network was present in the JSON.
     */
    fun getUrl(densityDpi: Int): String? {
        return network?.getUrl(densityDpi)
    }

    /**
     * The value comes from the network's aot field rather than from either name field. It is null
     * when the network or its aot is missing.
     */
    val providerName
        get() = network?.aot

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        // writeParcelable also handles a null network, which readParcelable then restores as null.
        parcel.writeParcelable(network, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * This prefix is prepended to the density label to form the logo platform key that getUrl
         * matches.
         */
        const val ASSETS_PLATFORM_PREFIX: String = "android_"

        @JvmField
        val CREATOR: Parcelable.Creator<RoadBookProviderInfo> = object : Parcelable.Creator<RoadBookProviderInfo> {
            override fun createFromParcel(parcel: Parcel): RoadBookProviderInfo {
                return RoadBookProviderInfo(parcel)
            }

            override fun newArray(size: Int): Array<RoadBookProviderInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
