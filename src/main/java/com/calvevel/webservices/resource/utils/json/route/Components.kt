/*
 * Models one display piece, whose kind is one of the TYPE_ constants, built from JSON, a parcel or
 * the factory methods and written back as JSON or a parcel. The JSON constructor reads the scalar
 * keys, builds fallbacks recursively through ComponentFromJsonMapper and keeps only assets that
 * getComponentAsset accepts. The parcel writer and parcel constructor must agree on field order,
 * and text passes through the shared helper so a styled CharSequence survives.
 */
package com.calvevel.webservices.resource.utils.json.route

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.VisibleForTesting
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.calvevel.services.utils.JsonResourceUtils
import com.calvevel.webservices.resource.utils.map
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@JsonIgnoreProperties(ignoreUnknown = true)
data class Components(@JsonProperty(KEY_TEXT) val text: CharSequence? = null,
                      @JsonProperty(KEY_URL) val url: String? = null,
                      @JsonProperty(KEY_TYPE) val type: String = TYPE_UNKNOWN,
                      @JsonProperty(KEY_PICTO) val pictoId: String? = null,
                      @JsonProperty(KEY_COLOR) val color: String? = null,
                      @JsonProperty(KEY_FALLBACK) val fallbacks: List<Components> = emptyList(),
                      @JsonProperty(KEY_LOGOS) private val _assets: List<ComponentAsset> = emptyList()) : Parcelable, Serializable {

  /**
   * Computed once on first access. It keeps entries whose platform contains "android", so lists
   * given to the primary constructor or read from a parcel are filtered here too.
   */
  val assets by lazy { _assets.filter(ComponentAsset::isForAndroid) }

  constructor(json: JSONObject) :
          this(text = JsonResourceUtils.optStringNullable(json, KEY_TEXT),
               url = JsonResourceUtils.optStringNullable(json, KEY_URL),
               type = JsonResourceUtils.optStringNullable(json, KEY_TYPE) ?: TYPE_UNKNOWN,
               pictoId = JsonResourceUtils.optStringNullable(json, KEY_PICTO),
               color = JsonResourceUtils.optStringNullable(json, KEY_COLOR),
               fallbacks = json.fallBacksFrom(),
               _assets = json.logosFrom())

  override fun describeContents() = 0
  override fun writeToParcel(dest: Parcel, flags: Int) {
    // Order: text, url, type, pictoId, color, fallbacks, assets. The parcel constructor reads in
    // the same sequence.
    helper.save(text, dest, flags)
    dest.writeString(url)
    dest.writeString(type)
    dest.writeString(pictoId)
    dest.writeString(color)
    dest.writeTypedList(fallbacks)
    // Writes the filtered assets rather than _assets, so a parceled copy carries only Android
    // entries. Each fallback is written through its own writeToParcel, recursively.
    dest.writeTypedList(assets)
  }

  constructor(parcel: Parcel) :
          this(helper.restore(parcel),
               parcel.readString(),
               parcel.readString()!!,
               parcel.readString(),
               parcel.readString(),
               fallbacksFrom(parcel),
               logosFrom(parcel))

  // Fallbacks and logos are not part of equality
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Components) return false
    return text == other.text && type == other.type && pictoId == other.pictoId &&
            color == other.color && url == other.url
  }

  override fun hashCode(): Int {
    // Uses exactly the fields equals compares, so equal instances get equal hash codes.
    var result = type.hashCode()
    result = 31 * result + (text?.hashCode() ?: 0)
    result = 31 * result + (pictoId?.hashCode() ?: 0)
    result = 31 * result + (color?.hashCode() ?: 0)
    result = 31 * result + (url?.hashCode() ?: 0)
    return result
  }

  /**
   * Type checks ignore case, so a type of "TEXT" or "Text" still counts as text.
   */
  @JsonIgnore
  fun isTextType() = this.type.equals(TYPE_TEXT, true)

  @JsonIgnore
  fun isPictoType() = this.type.equals(TYPE_PICTO, true)

  @JsonIgnore
  fun isPictoURLType() = this.type.equals(TYPE_PICTO_URL, true)

  @JsonIgnore
  fun isLogoType() = this.type.equals(TYPE_LOGO, true)

  @JsonIgnore
  fun isExponentType() = this.type.equals(TYPE_EXPONENT, true)

  @JsonIgnore
  fun isNewLine() = this.type.equals(TYPE_NEW_LINE, true)

  @Throws(JSONException::class)
  fun toJSON(): JSONObject = JSONObject().apply {
    put(KEY_TEXT, text)
    put(KEY_URL, url)
    put(KEY_TYPE, type)
    put(KEY_PICTO, pictoId)
    put(KEY_COLOR, color)

    val fallbacksArray = JSONArray()
    for (fallback in fallbacks) {
      fallbacksArray.put(fallback.toJSON())
    }
    put(KEY_FALLBACK, fallbacksArray)

    val assetsArray = JSONArray()
    for (asset in _assets) {
      assetsArray.put(asset.toJSON())
    }
    put(KEY_LOGOS, assetsArray)
  }


  companion object {
    const val KEY_TEXT = "text"
    const val KEY_URL = "url"
    const val KEY_TYPE = "type"
    const val KEY_PICTO = "picto_id"
    const val KEY_COLOR = "color"
    const val KEY_FALLBACK = "fallback"
    const val KEY_LOGOS = "logos"

    const val TYPE_NEW_LINE = "newline"
    const val TYPE_UNKNOWN = "unknown"
    const val TYPE_TEXT = "text"
    const val TYPE_PICTO = "picto"
    const val TYPE_PICTO_URL = "picto_url"
    const val TYPE_LOGO = "logos"
    const val TYPE_EXPONENT = "exposant"

    /**
     * An absent array gives an empty list. Otherwise each element becomes a Components through the
     * JSON constructor, so nested fallbacks are read to any depth.
     */
    private fun JSONObject.fallBacksFrom() = optJSONArray(Components.KEY_FALLBACK)?.map(ComponentFromJsonMapper).orEmpty()
    /**
     * Elements rejected by getComponentAsset come back null and are dropped.
     */
    private fun JSONObject.logosFrom() = optJSONArray(Components.KEY_LOGOS)?.map(ComponentAssetFromJsonMapper)?.filterNotNull().orEmpty()
    /**
     * Fills a fresh ArrayList with the matching CREATOR, in the order writeToParcel wrote the
     * lists.
     */
    private fun fallbacksFrom(parcel: Parcel) = ArrayList<Components>().also { parcel.readTypedList(it, CREATOR) }
    private fun logosFrom(parcel: Parcel) = ArrayList<ComponentAsset>().also { parcel.readTypedList(it, ComponentAsset.CREATOR) }

    @JvmField
    val CREATOR = object : Parcelable.Creator<Components> {
      override fun createFromParcel(parcel: Parcel) = Components(parcel)
      override fun newArray(size: Int): Array<Components?> = arrayOfNulls(size)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    var helper = ComponentsHelper

    /**
     * The one-argument form sets color to "" rather than null, and equals treats those as
     * different. So buildTextComponents("a") is not equal to Components(type = TYPE_TEXT, text =
     * "a").
     */
    fun buildTextComponents(text: CharSequence) = buildTextComponents(text, "")
    fun buildTextComponents(text: CharSequence, color: String) = Components(type = TYPE_TEXT, text = text, color = color)
    fun buildNewLineComponents() = Components(type = TYPE_NEW_LINE)
    /**
     * The vararg fallbacks are copied into the list in call order.
     */
    fun buildRemoteImageComponents(url: String,
                                   vararg fallbacks: Components) = Components(type = TYPE_PICTO_URL,
                                                                              url = url,
                                                                              fallbacks = fallbacks.toList())

    /**
     * As with the text builder, an omitted color is "", not null.
     */
    fun buildPictoComponents(pictoId: String, color: String = "") = Components(type = TYPE_PICTO,
                                                                               pictoId = pictoId,
                                                                               color = color)

  }
}
