/*
 * Holds one app or menu entry decoded from JSON by Jackson, together with its labels, image paths,
 * colour lists, filters and flags. The same object can be sent between Android components as a
 * Parcelable, or through Java serialization. Parcelling runs in two halves that must agree:
 * writeToParcel writes each property in a fixed order, and the secondary constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.calvevel.app.pages.categoriesmenu.data

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * Extra JSON keys are skipped instead of failing the parse. When Jackson writes this class back
 * out, properties that are null are left out.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
data class App(

	@JsonProperty("id")
	val id: String,

	@JsonProperty("name")
	val name: String,

	@JsonProperty("tabLabel")
	val tabLabel: String?,

	@JsonProperty("morePoisLabel")
	val morePoisLabel: String?,

	@JsonProperty("menuDescription")
	val menuDescription: String?,

	@JsonProperty("description")
	val description: String?,

	@JsonProperty("published")
	val appMenuPublished: AppMenuPublished?,

	@JsonProperty("menu")
	val menu: String?,

	@JsonProperty("banner")
	val banner: String?,

	@JsonProperty("headerlarge")
	val headerlarge: String?,

	@JsonProperty("header")
	val header: String?,

	@JsonProperty("favicon")
	val favicon: String?,

	@JsonProperty("backgroundColor")
	val backgroundColor: MutableList<Int>?,

	@JsonProperty("textColor")
	val textColor: MutableList<Int>?,

	@JsonProperty("filter")
	val appMenuFilter: MutableList<AppMenuFilter>?,

	@JsonProperty("pushSeo")
	val pushSeo: Boolean?,

	@JsonProperty("transactional")
	val transactional: Boolean?,

	@JsonProperty("vdr")
	val vdr: Boolean?,

	@JsonProperty("vde")
	val appMenuVde: AppMenuVde?,

	@JsonProperty("tabBanner")
	val tabBanner: String?,

	@JsonProperty("backgroundImage")
	val backgroundImage: String?,

	@JsonProperty("backgroundSize")
	val backgroundSize: String?,

	@JsonProperty("wm_menuIcon")
	val wmMenuIcon: String?,

	@JsonProperty("wm_filterAppIcon")
	val wmFilterAppIcon: String?,

	@JsonProperty("wm_backgroundImage")
	val wmBackgroundImage: String?,

	@JsonProperty("menuIcon")
	val menuIcon: String?,

	@JsonProperty("filterAppIcon")
	val filterAppIcon: String?,

	@JsonProperty("mob_banner")
	val mobBanner: String?,

	@JsonProperty("mob_backgroundImage")
	val mobBackgroundImage: String?,

	@JsonProperty("mob_roundImage")
	val mobRoundImage: String?,

	@JsonProperty("mob_menuIcon")
	val mobMenuIcon: String?

) : Parcelable, Serializable {
	// A Parcel carries no field names, so each read here must match the write at the same position
	// in writeToParcel. Adding, removing or reordering a property means changing both in step. The
	// non-null assertions on id and name throw if those first two strings come back null.
	constructor(parcel: Parcel) : this(
		parcel.readString()!!,
		parcel.readString()!!,
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readParcelable(AppMenuPublished::class.java.classLoader),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		ArrayList<Int>().apply { parcel.readList(this, Int::class.java.classLoader) },
		ArrayList<Int>().apply { parcel.readList(this, Int::class.java.classLoader) },
		parcel.createTypedArrayList(AppMenuFilter.CREATOR),
		parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
		parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
		parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
		parcel.readParcelable(AppMenuVde::class.java.classLoader),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString()
	) {
	}

	// Writes all 31 properties in the order the Parcel constructor expects to read them.
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(id)
		parcel.writeString(name)
		parcel.writeString(tabLabel)
		parcel.writeString(morePoisLabel)
		parcel.writeString(menuDescription)
		parcel.writeString(description)
		// A nested Parcelable is written with its class name, or with a null marker that
		// readParcelable turns back into null.
		parcel.writeParcelable(appMenuPublished, flags)
		parcel.writeString(menu)
		parcel.writeString(banner)
		parcel.writeString(headerlarge)
		parcel.writeString(header)
		parcel.writeString(favicon)
		// A null list is written as length -1, and reading it into a fresh ArrayList adds nothing.
		// So a null colour list comes back as an empty list, while a null filter list comes back
		// null through createTypedArrayList.
		parcel.writeList(backgroundColor)
		parcel.writeList(textColor)
		parcel.writeTypedList(appMenuFilter)
		// writeValue keeps null apart from false, and the constructor's readValue with as? Boolean
		// restores that null.
		parcel.writeValue(pushSeo)
		parcel.writeValue(transactional)
		parcel.writeValue(vdr)
		parcel.writeParcelable(appMenuVde, flags)
		parcel.writeString(tabBanner)
		parcel.writeString(backgroundImage)
		parcel.writeString(backgroundSize)
		parcel.writeString(wmMenuIcon)
		parcel.writeString(wmFilterAppIcon)
		parcel.writeString(wmBackgroundImage)
		parcel.writeString(menuIcon)
		parcel.writeString(filterAppIcon)
		parcel.writeString(mobBanner)
		parcel.writeString(mobBackgroundImage)
		parcel.writeString(mobRoundImage)
		parcel.writeString(mobMenuIcon)
	}

	// Zero means the parcelled contents hold no file descriptors.
	override fun describeContents(): Int {
		return 0
	}

	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<App> {
			override fun createFromParcel(parcel: Parcel): App {
				return App(parcel)
			}

			// Returns an array of nulls of the requested size for Parcel to fill.
			override fun newArray(size: Int): Array<App?> {
				return arrayOfNulls(size)
			}
		}
	}

}
