/*
 * Carries the choices made during account setup: favorites, the chosen transport mode and the
 * alerting flag. It can be passed as a `Parcelable`. Favorites go into the parcel as a Gson JSON
 * string, not as parcelables.
 */
package com.calvevel.app.pages.accountsignup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.calvevel.account.model.Favorite
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson
import kotlin.jvm.JvmField

data class PrepareAccountPreferencesDataManager(
    var userFavorite : MutableList<Favorite>? = null,
    var transportMode: TransportModeStoreJson? = null,
    var enableAlerting: Boolean = false
):Parcelable{
    companion object {
        @JvmField
        val gson = Gson()
        @JvmField
        val CREATOR: Parcelable.Creator<PrepareAccountPreferencesDataManager> =
            object : Parcelable.Creator<PrepareAccountPreferencesDataManager> {
                override fun createFromParcel(source: Parcel): PrepareAccountPreferencesDataManager =
                    PrepareAccountPreferencesDataManager(source)

                override fun newArray(size: Int): Array<PrepareAccountPreferencesDataManager?> =
                    arrayOfNulls(size)
            }
    }

    // Concrete list type so Gson can deserialize the favorites
    class FavoriteList : ArrayList<Favorite>()

    /**
     * Reads must stay in the same order as the writes in `writeToParcel`: favorites JSON, then
     * transport mode, then the flag byte.
     */
    constructor(source: Parcel) : this(
        gson.fromJson(source.readString(),FavoriteList::class.java),
        source.readParcelable(TransportModeStoreJson::class.java.classLoader) as TransportModeStoreJson?,
        1 == source.readByte().toInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(gson.toJson(userFavorite))
        writeParcelable(transportMode, flags)
        /**
         * Stored as 1 for true and 0 for false. The reader treats only 1 as true.
         */
        writeByte((if (enableAlerting) 1 else 0).toByte())
    }

    override fun describeContents() = 0
}
