/*
 * Helpers for creating, comparing, copying and passing Favorite objects between screens. Builder
 * starts from an optional existing Favorite, lets callers overwrite single fields and then builds
 * a new instance. updateFavorite uses Builder to refresh a favorite from a CalvevelLocation while
 * keeping its uuid, showHome flag and type. FavoriteBundle converts a Favorite to and from a
 * Bundle under fixed keys, storing the type by its enum name. The lookup helpers find a favorite
 * by uuid or by HOME/WORK type, or detect duplicates by poiId, label, type and case-insensitive
 * address.
 */
package com.calvevel.app.util

import android.os.Bundle
import com.calvevel.account.model.Favorite
import com.calvevel.account.utils.extension.home
import com.calvevel.account.utils.extension.others
import com.calvevel.account.utils.extension.work
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import java.util.Locale

object FavoriteUtil {
    /**
     * Each field starts from original, or from defaults when original is null: empty uuid and
     * address, null poiId and label, showHome false and type OTHER. Setters return the builder for
     * chaining, and build never touches original.
     */
    class Builder(private val original: Favorite?) {
        private var uuid: String = original?.uuid ?: ""
        private var poiId: String? = original?.poiId
        private var label: String? = original?.label
        private var address: String = original?.address ?: ""
        private var showHome: Boolean = original?.showHome ?: false
        private var type: Favorite.Type = original?.type ?: Favorite.Type.OTHER

        /**
         * Returns the Favorite passed in, not one that reflects later setter calls; use build for
         * that.
         */
        fun getFavorite(): Favorite? = original

        fun getUuid(): String = uuid

        fun getPoiId(): String? = poiId

        fun getLabel(): String? = label

        fun getAddress(): String = address

        fun getShowHome(): Boolean = showHome

        fun getType(): Favorite.Type = type

        fun build(): Favorite = Favorite(uuid, poiId, label, address, showHome, type)

        fun setAddress(newAddress: String) = apply { address = newAddress }

        fun setLabel(newLabel: String?) = apply { label = newLabel }

        fun setPoiId(newPoiId: String?) = apply { poiId = newPoiId }

        fun setShowHome(newShowHome: Boolean) = apply { showHome = newShowHome }

        fun setType(newType: Favorite.Type) = apply { type = newType }

        fun setUuid(newUuid: String) = apply { uuid = newUuid }
    }

    object FavoriteBundle {
        const val UUID_KEY = "UUID_KEY"
        const val POI_ID_KEY = "POI_ID_KEY"
        const val LABEL_KEY = "LABEL_KEY"
        const val ADDRESS_KEY = "ADDRESS_KEY"
        const val SHOWHOME_KEY = "SHOWHOME_KEY"
        const val TYPE_KEY = "TYPE_KEY"

        /**
         * Missing keys fall back to the same defaults as Builder, and a missing boolean reads as
         * false. The type is matched by enum name, so a TYPE_KEY of "WORK" gives WORK, while an
         * absent or unknown name gives OTHER.
         */
        fun bundleToFavorite(bundle: Bundle): Favorite {
            val uuid = bundle.getString(UUID_KEY) ?: ""
            val poiId = bundle.getString(POI_ID_KEY)
            val label = bundle.getString(LABEL_KEY)
            val address = bundle.getString(ADDRESS_KEY) ?: ""
            val showHome = bundle.getBoolean(SHOWHOME_KEY)
            val type = when (bundle.getString(TYPE_KEY)) {
                Favorite.Type.HOME.name -> Favorite.Type.HOME
                Favorite.Type.WORK.name -> Favorite.Type.WORK
                else -> Favorite.Type.OTHER
            }
            return Favorite(uuid, poiId, label, address, showHome, type)
        }

        /**
         * Every field is written so that bundleToFavorite reads back the same values, except that
         * any type other than HOME or WORK comes back as OTHER.
         */
        fun favoriteToBundle(favorite: Favorite): Bundle {
            val bundle = Bundle()
            bundle.putString(UUID_KEY, favorite.uuid)
            bundle.putString(POI_ID_KEY, favorite.poiId)
            bundle.putString(LABEL_KEY, favorite.label)
            bundle.putString(ADDRESS_KEY, favorite.address)
            bundle.putBoolean(SHOWHOME_KEY, favorite.showHome)
            bundle.putString(TYPE_KEY, favorite.type.name)
            return bundle
        }
    }

    private fun findOtherShowingHome(favorites: List<Favorite>): Favorite? {
        return favorites.others.firstOrNull { it.showHome }
    }

    @JvmStatic
    fun containsOther(favorites: List<Favorite>, otherFavorite: Favorite): Boolean {
        return favorites.any { favorite ->
            favorite == otherFavorite || isDuplicate(favorite, otherFavorite)
        }
    }

    @JvmStatic
    fun findFavorite(favorite: Favorite, favorites: List<Favorite>?): Favorite? {
        return favorites?.firstOrNull { it.uuid == favorite.uuid }
    }

    @JvmStatic
    fun getHomeFavorite(favorites: List<Favorite>?): Favorite? {
        return favorites?.firstOrNull { it.type == Favorite.Type.HOME }
    }

    @JvmStatic
    fun getWorkFavorite(favorites: List<Favorite>?): Favorite? {
        return favorites?.firstOrNull { it.type == Favorite.Type.WORK }
    }

    /**
     * Reuses an existing OTHER favorite whose address equals the location's address, ignoring
     * case, and builds a new one with an empty uuid only when none matches. poiId is set only when
     * the location is not a plain address. A null address becomes "", which then matches any
     * stored OTHER with an empty address.
     */
    fun createOtherFavorite(
        favorites: List<Favorite>?,
        calvevelLocation: CalvevelLocation,
        showHome: Boolean = false
    ): Favorite {
        val address = ItineraryUtil.getAddress(calvevelLocation) ?: ""

        val currentOther = favorites?.firstOrNull {
            it.address.uppercase(Locale.getDefault()) == address.uppercase(Locale.getDefault()) &&
                    it.type == Favorite.Type.OTHER
        }
        if (currentOther != null) return currentOther

        return Favorite(
            "",
            if (!calvevelLocation.isAddress) calvevelLocation.uid else null,
            // a blank label is stored as null
            calvevelLocation.label.takeIf { it.trim { char -> char <= ' ' }.isNotEmpty() },
            address,
            showHome,
            Favorite.Type.OTHER
        )
    }

    /**
     * True when a home or work favorite exists, or when an entry from others has showHome set.
     */
    fun List<Favorite>.hasHomePageFavorite(): Boolean {
        return home != null || work != null || findOtherShowingHome(this) != null
    }

    /**
     * Keeps uuid, showHome and type from favorite and overwrites poiId, label and address. Unlike
     * createOtherFavorite, the label is copied as is, so a blank label stays blank rather than
     * becoming null.
     */
    fun updateFavorite(favorite: Favorite, calvevelLocation: CalvevelLocation): Favorite {
        val address = ItineraryUtil.getAddress(calvevelLocation) ?: ""
        return Builder(favorite)
            .setPoiId(if (!calvevelLocation.isAddress) calvevelLocation.uid else null)
            .setLabel(calvevelLocation.label)
            .setAddress(address)
            .build()
    }

    /**
     * All four fields must match. The address is compared after uppercasing in the default locale,
     * while poiId and label are compared exactly, so null equals null. uuid and showHome are
     * ignored.
     */
    private fun isDuplicate(favorite: Favorite, otherFavorite: Favorite): Boolean = with(favorite) {
        poiId == otherFavorite.poiId &&
                address.uppercase(Locale.getDefault()) == otherFavorite.address.uppercase(Locale.getDefault()) &&
                label == otherFavorite.label &&
                type == otherFavorite.type
    }
}
