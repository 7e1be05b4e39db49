/*
 * Pairs a TabType with an Int state code and makes the pair Parcelable, writing the type's ordinal
 * and then the state, and reading both back in that order.
 */
package com.calvevel.app.pages.home.footer

import android.os.Parcel
import android.os.Parcelable

data class Tab(val type: TabType, @State val state: Int) : Parcelable {

    /**
     * The type is rebuilt from its ordinal, so reordering TabType changes what a parcel restores
     * to.
     */
    constructor(parcel: Parcel) : this(
            TabType.values()[parcel.readInt()],
            parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type.ordinal)
        parcel.writeInt(state)
    }

    override fun describeContents(): Int {
        return 0
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class State

    companion object {

        /**
         * These are the state codes, with -1 meaning no change; the State annotation does not
         * enforce them.
         */
        const val STATE_NO_CHANGE = -1
        const val STATE_COLLAPSED = 0
        const val STATE_EXPANDED = 1
        const val STATE_HIDDEN = 2
        const val STATE_ANCHOR = 3

        @JvmField
        val CREATOR = object : Parcelable.Creator<Tab> {
            override fun createFromParcel(parcel: Parcel): Tab {
                return Tab(parcel)
            }

            override fun newArray(size: Int): Array<Tab?> {
                return arrayOfNulls(size)
            }
        }

    }


}
