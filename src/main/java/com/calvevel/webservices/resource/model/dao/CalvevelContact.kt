/*
 * Holds an app's contact details as five nullable strings, built directly, from a
 * CommunicationJson, or back from a Parcel, where the strings are read in the same order
 * writeToParcel writes them.
 */
package com.calvevel.webservices.resource.model.dao

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.webservices.resource.json.location.CommunicationJson
import java.io.Serializable
import kotlin.jvm.JvmField

@Suppress("MemberVisibilityCanBePrivate", "CanBeParameter")
data class CalvevelContact(
        val phoneNumber: String?,
        val webSite: String?,
        val optionalMessage: String?,
        val addressMail: String?,
        val appId: String?
) : Parcelable, Serializable {
    /**
     * The phone's number and text become phoneNumber and optionalMessage, so a missing phone
     * leaves both null.
     */
    constructor(appId: String?, communicationJson: CommunicationJson) : this(
            communicationJson.phone?.number,
            communicationJson.website,
            communicationJson.phone?.text,
            communicationJson.email,
            appId
    )

    /**
     * Field order here must match the reads in the Parcel constructor. Any field may be null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(phoneNumber)
        parcel.writeString(webSite)
        parcel.writeString(optionalMessage)
        parcel.writeString(addressMail)
        parcel.writeString(appId)
    }

    override fun describeContents() = 0

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    )

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalvevelContact> {
            override fun createFromParcel(parcel: Parcel) = CalvevelContact(parcel)
            override fun newArray(size: Int) = arrayOfNulls<CalvevelContact>(size)
        }
    }

}
