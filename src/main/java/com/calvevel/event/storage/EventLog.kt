package com.calvevel.event.storage

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code from the three constructor properties.
 */
@Parcelize
data class EventLog(val date: Long, val stackName: String, val message: String) : Parcelable
