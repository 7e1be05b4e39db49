/*
 * Holds one platform-tagged image reference and moves it between JSON, Android parcels and Java
 * serialization. getComponentAsset builds it from JSON only for Android platforms, and Components
 * filters its lists again through isForAndroid.
 */
package com.calvevel.webservices.resource.utils.json.route

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.VisibleForTesting
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.calvevel.services.utils.JsonResourceUtils
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

@JsonIgnoreProperties(ignoreUnknown = true)
data class ComponentAsset(@JsonProperty(KEY_PLATFORM) val platform: String? = null,
                          @JsonProperty(KEY_URL) val image: String? = null) : Parcelable, Serializable {

  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  fun isForAndroid() = platform?.contains(PLATFORM_ANDROID) ?: false

  @Throws(JSONException::class)
  fun toJSON() = JSONObject().apply {
    put(KEY_PLATFORM, platform)
    put(KEY_URL, image)
  }

  override fun describeContents() = 0
  /**
   * Field order here must match the Parcel constructor below.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(platform)
    dest.writeString(image)
  }

  constructor(parcel: Parcel) :
          this(parcel.readString(),
               parcel.readString())

  companion object {
    const val KEY_PLATFORM = "platform"
    const val KEY_URL = "image"
    const val PLATFORM_ANDROID = "android"

    @JvmField
    val CREATOR = object : Parcelable.Creator<ComponentAsset> {
      override fun createFromParcel(parcel: Parcel) = ComponentAsset(parcel)
      override fun newArray(size: Int): Array<ComponentAsset?> = arrayOfNulls(size)
    }

    // A missing platform reads as an empty string and fails the check. {"platform":"web"} yields
    // null, as does an Android entry for which optStringNullable gives no image.
    // {"platform":"ios,android","image":"a.png"} keeps the full platform string.
    fun getComponentAsset(assetJson: JSONObject): ComponentAsset? =
            assetJson.optString(ComponentAsset.KEY_PLATFORM)
                    ?.takeIf { it.contains(ComponentAsset.PLATFORM_ANDROID) }
                    ?.let { platformKey ->
                      JsonResourceUtils.optStringNullable(assetJson, ComponentAsset.KEY_URL)?.let { imageUrl ->
                        ComponentAsset(platformKey, imageUrl)
                      }
                    }
  }

}
