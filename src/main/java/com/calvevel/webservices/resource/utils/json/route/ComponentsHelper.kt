/*
 * Parcels a CharSequence through TextUtils so parcelable spans are kept. save and restore must run
 * at the same position in a parcel.
 */
package com.calvevel.webservices.resource.utils.json.route

import android.os.Parcel
import android.text.TextUtils
import androidx.annotation.VisibleForTesting

@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
object ComponentsHelper {

  fun restore(parcel: Parcel): CharSequence? = parcel.run { TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this) }
  fun save(text: CharSequence?, dest: Parcel, flags: Int) = TextUtils.writeToParcel(text, dest, flags)

}
