/*
 * Holds the list of available transport modes and the currently selected mode, and can be passed
 * between Android components as a Parcelable. Callers fill the list with setTransportModes and
 * choose a mode with setModeWithId or setSelectedTransportMode. Lookups go through
 * getTransportModes, which falls back to a one-element default list until modes are set. The
 * setters ignore empty lists, unknown ids and invalid modes, so the earlier state stays.
 * writeToParcel and the Parcel constructor must keep the same order: the list first, then the
 * selected mode.
 */
package com.calvevel.app.routes

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson
import java.io.Serializable

/**
 * Use this holder class to retrieve info related to the available/selected transport mode status.
 */
data class MultiPathTransportModesHolder(
    private var _multiPathAvailableTransportModes: List<TransportModeStoreJson> = emptyList(),
    private var _selectedTransportMode: TransportModeStoreJson = TransportModeStoreJson.defaultTransportMode
) : Parcelable, Serializable {

    /**
     * Reads the fields in the order writeToParcel writes them; the !! throws if the parcel yields
     * no selected mode.
     */
    private constructor(parcel: Parcel) : this(
        ArrayList<TransportModeStoreJson>().apply {
            parcel.readTypedList(this, TransportModeStoreJson.CREATOR)
        },
        parcel.readParcelable(TransportModeStoreJson::class.java.classLoader)!!
    )

    val selectedTransportMode: TransportModeStoreJson
        get() = _selectedTransportMode

    fun areTransportModesAvailable(): Boolean {
        return !_multiPathAvailableTransportModes.isEmpty()
    }

    /**
     * Return the provider matching the required transport mode among the providers of the mode with the given id, if it exists.
     * If no provider matches, the first provider is returned when takeFirstProviderInstead is set to true, null otherwise.
     */
    fun findProvider(
        requiredModeId: String,
        requiredTransportMode: String?,
        takeFirstProviderInstead: Boolean
    ): String? {
        // An unknown id, or a mode with an empty provider list, returns null even when
        // takeFirstProviderInstead is true.
        val providers = findTransportMode(requiredModeId)?.providers // null if the mode id has no match in the known modes
        if (providers == null || providers.isEmpty()) {
            return null
        }
        // Example: with providers [a, b], a required b returns b. A required c, or null, returns a
        // if takeFirstProviderInstead is true, else null.
        if (requiredTransportMode != null)
            for (provider in providers) {
                if (provider == requiredTransportMode) {
                    return provider
                }
            }
        return if (takeFirstProviderInstead) providers.first() else null
    }

    fun findTransportMode(id: String): TransportModeStoreJson? {
        // Because this goes through getTransportModes, it searches the default list while no modes
        // have been set.
        return getTransportModes().find { it.id == id }
    }

    fun getTransportModes(): List<TransportModeStoreJson> {
        return if (areTransportModesAvailable()) _multiPathAvailableTransportModes else DEFAULT_TRANSPORT_MODES
    }

    fun setModeWithId(id: String?) {
        if (id.isNullOrEmpty()) {
            return
        }
        // Unlike findTransportMode, this searches only the set list, never the defaults, so any id
        // is ignored before setTransportModes is called.
        val foundMode = _multiPathAvailableTransportModes.find { id == it.id }
        foundMode?.let { setSelectedTransportMode(it) }
    }

    fun setSelectedTransportMode(mode: TransportModeStoreJson) {
        // An invalid mode leaves the previous selection unchanged.
        if (mode.isValid) {
            _selectedTransportMode = mode
        }
    }

    fun setTransportModes(modes: List<TransportModeStoreJson>) {
        // An empty list is ignored, so the list cannot be emptied again once it is set.
        if (modes.isNotEmpty()) {
            this._multiPathAvailableTransportModes = modes
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(_multiPathAvailableTransportModes)
        dest.writeParcelable(_selectedTransportMode, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        private val DEFAULT_TRANSPORT_MODES = listOf(TransportModeStoreJson.defaultTransportMode)

        val sDefaultTransportModes: List<TransportModeStoreJson>
            get() = MultiPathTransportModesHolder.DEFAULT_TRANSPORT_MODES

        @JvmField
        val CREATOR: Parcelable.Creator<MultiPathTransportModesHolder> =
            object : Parcelable.Creator<MultiPathTransportModesHolder> {
                override fun createFromParcel(source: Parcel): MultiPathTransportModesHolder {
                    return MultiPathTransportModesHolder(source)
                }

                override fun newArray(size: Int): Array<MultiPathTransportModesHolder?> {
                    return arrayOfNulls(size)
                }
            }
    }

}
