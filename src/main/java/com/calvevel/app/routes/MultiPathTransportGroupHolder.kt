/*
 * Tracks one transport-mode group while its routes load mode by mode, and decides which route in
 * it is selected. reset() marks every listed mode as loading; each addRoutes or addError call then
 * clears one mode, and either may finish a selection that forceSelected() had to postpone.
 * select() and selectGroup() accept a route only once every mode listed before its own has stopped
 * loading, so selection follows the listed order. A selection that reset() drops is kept as a
 * light holder in previouslySelectedRoute and restored when a matching route comes back. The state
 * survives both Parcel and Java serialization, and parent links are rebuilt afterwards.
 */
package com.calvevel.app.routes

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.VisibleForTesting
import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathTransportModeGroup
import com.calvevel.webservices.resource.store.MultiPathRouteStore
import java.io.IOException
import java.io.ObjectInputStream
import java.io.Serializable

/**
 * fromParcel uses the primary constructor to restore every field. A fresh group starts from the
 * secondary constructor instead.
 */
data class MultiPathTransportGroupHolder(
    val multiPathTransportModeGroup: MultiPathTransportModeGroup,
    val loadingCodes: MutableList<String>,
    private val _providers: MutableList<CalvevelMultiPathProviderHolder> = ArrayList(),
    val transportModeItemsCounts: MutableMap<String, Int> = HashMap(),
    private var _optional: Boolean = false,
    @VisibleForTesting var previouslySelectedRoute: CalvevelMultiPathRouteHolderLight? = null,
    @VisibleForTesting var needToForceSelection: Boolean = false,
    private var _selectedRoute: CalvevelMultiPathRouteHolder? = null,
    var isDisplayStatSent: Boolean = false
) : Comparable<MultiPathTransportGroupHolder>, Parcelable, Serializable {

    /**
     * compareTo delegates to this helper, so the sort order of groups can be swapped without
     * touching this class.
     */
    @VisibleForTesting
    internal var compareHelper: MultiPathTransportGroupHolderCompareHelper =
        MultiPathTransportGroupHolderCompareHelper

    val index get() = multiPathTransportModeGroup.index
    val providers get() = _providers
    val selectedRoute get() = _selectedRoute
    /**
     * Reads true only while no provider exists. The setter stores the flag whatever the providers
     * are.
     */
    var isOptional: Boolean
        get() = _providers.isEmpty() && _optional
        set(value) {
            _optional = value
        }
    /**
     * Unlike isOptional, this stays true for an optional group even after providers have arrived.
     */
    val isOptionalOrInError get() = _optional || _providers.isEmpty()
    val isSelected get() = _selectedRoute != null
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    val isSelectedOrForced get() = isSelected || previouslySelectedRoute != null
    /**
     * addError adds no provider, so a non-optional group whose every mode failed ends up here once
     * loading is done.
     */
    val isInError get() = !isStillLoading && _providers.isEmpty() && !_optional
    val isFavoriteModeGroup get() = index == 0
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    val isFavoriteModeGroupInError get() = isInError && isFavoriteModeGroup
    val isStillLoading get() = loadingCodes.isNotEmpty()
    val hasAtLeastOneRoute get() = _providers.any { it.routes.isNotEmpty() }
    val provider get() = selectedRoute?.parentProvider?.provider
    @VisibleForTesting
    val realPreviouslySelectedRoute
        get() = previouslySelectedRoute?.let {
            _providers.map { it.routes }.firstNotNullOfOrNull { roads ->
                roads.indexOfFirst { it.equals(previouslySelectedRoute) }.takeIf { it >= 0 }?.let {
                    roads[it]
                }
            }
        }

    /**
     * Because providers are kept sorted, this is the first route of the first sorted provider that
     * has any routes.
     */
    val firstRouteHolder get() = _providers.firstOrNull { it.routes.isNotEmpty() }?.routes?.firstOrNull()

    @VisibleForTesting
    fun getIndexOfTransportMode(transportMode: String) =
        multiPathTransportModeGroup.possibleTransportProviderNames.indexOf(transportMode)

    fun forceSelected(transportMode: String) {
        // The requested mode is remembered before selecting, so selection can restore it.
        getIndexOfTransportMode(transportMode).takeIf { it >= 0 }?.also {
            // indexOfTransportMode here is the mode's position in possibleTransportProviderNames. Nothing
            // is remembered for an unlisted mode.
            previouslySelectedRoute = CalvevelMultiPathRouteHolderLight(transportMode, indexOfTransportMode = it)
        }
        forceSelected()
    }

    // Sum of the route counts of the transport modes listed before the given one, or -1 if it is not listed
    fun getFirstOriginalPositionOfTransportMode(transportMode: String): Int {
        multiPathTransportModeGroup.possibleTransportProviderNames.fold(0) { index, provider ->
            when {
                provider == transportMode -> return index
                provider in transportModeItemsCounts -> {
                    // The `in` check just above guarantees the key is present.
                    val alternativeCount = transportModeItemsCounts[provider]!!
                    index + alternativeCount
                }

                else -> index
            }
        }
        return -1
    }

    /**
     * Returns true at once if a route is already selected. If selection fails while modes are
     * loading, the request is kept pending in needToForceSelection, and the call still returns
     * true. If nothing is loading, a remembered route that could not be found is dropped.
     */
    fun forceSelected() = isSelected || manageSelection().also {
        if (!it) {
            when {
                isStillLoading -> needToForceSelection = true
                null != previouslySelectedRoute -> previouslySelectedRoute = null
            }
        }
    }.let { it || needToForceSelection }

    @VisibleForTesting
    fun manageSelection(): Boolean {
        return if (_providers.isEmpty()) {
            false
        } else if (null == previouslySelectedRoute) {
            firstRouteHolder?.let { select(it, false) } ?: false
        } else {
            realPreviouslySelectedRoute?.let { select(it, true) }
                ?: if (isStillLoading) false else (firstRouteHolder?.let {
                    select(it.also { previouslySelectedRoute = null }, false)
                } ?: false)
        }
    }

    fun selectRoute(route: CalvevelMultiPathRoute?) {
        // `or` evaluates both sides, so the old selection is always cleared before the new route
        // is looked up. A null route therefore only clears. Providers are re-sorted when either
        // side changed something.
        val needToSort = resetPreviouslySelectedRoute() or (null != route && selectRouteIfFound(route))
        if (needToSort) sortProviders()
    }

    @VisibleForTesting
    fun selectRouteIfFound(route: CalvevelMultiPathRoute): Boolean {
        // Flattens every provider's routes and marks the first holder that wraps an equal route.
        // It does not check loading order, unlike select().
        val allRoutes = ArrayList<CalvevelMultiPathRouteHolder>()
        _providers.forEach { allRoutes.addAll(it.routes) }
        val selectedRoute = allRoutes.firstOrNull { route == it.calvevelMultiPathRoute }
        selectedRoute?.also {
            it.isSelected = true
            _selectedRoute = it

            return true
        }
        return false
    }

    /**
     * Every mode becomes pending again and all providers are dropped. The current selection is
     * downgraded to a light holder so manageSelection can find it among the reloaded routes.
     */
    fun reset() {
        loadingCodes.clear()
        loadingCodes.addAll(multiPathTransportModeGroup.possibleTransportProviderNames)
        _providers.clear()
        _selectedRoute?.also {
            previouslySelectedRoute = CalvevelMultiPathRouteHolderLight(it)
        }
        _selectedRoute = null
    }

    /**
     * Called only after unparceling. Providers get their group back. The selected route is pointed
     * at the first provider rather than searched for.
     */
    private fun linkProvidersAndRoutes() {
        (_providers.takeIf { it.isNotEmpty() })?.also {
            it.forEach { provider -> provider.parentGroup = this }
            _selectedRoute?.parentProvider = it.first()
        }
    }

    /**
     * Java serialization hook. After the default fields are read, the parent links are rebuilt
     * from the restored lists.
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(inputStream: ObjectInputStream) {
        inputStream.defaultReadObject()
        Logger.i("Read from serialized object")
        updateInternalRoutesParent()
    }

    @VisibleForTesting
    fun updateInternalRoutesParent() {
        for (provider in _providers) {
            provider.parentGroup = this
            for (route in provider.routes) {
                route.parentProvider = provider
            }
        }
    }

    /**
     * A failed mode counts 0 items in getFirstOriginalPositionOfTransportMode. The result is true
     * only when a forced selection was pending, no mode is still loading, and some route exists. A
     * successful manageSelection here already clears the flag through select(), so the call then
     * returns false.
     */
    fun addError(transportMode: String) = Logger.d("${multiPathTransportModeGroup.label} -> on error for : $transportMode")
        .also {
            transportModeItemsCounts[transportMode] = 0
            loadingCodes.remove(transportMode)
            (null != previouslySelectedRoute).also { hasPreviouslySelectedRoute ->
                if (hasPreviouslySelectedRoute) manageSelection()
            }
        }.let {
            if (needToForceSelection) {
                needToForceSelection = isStillLoading
                !(needToForceSelection || !hasAtLeastOneRoute)
            } else false
        }

    /**
     * The provider's index is the mode's listed position, or -1 if the mode is unlisted. An empty
     * route list still adds a provider, so the group is not in error but has no route.
     */
    fun addRoutes(routeStore: MultiPathRouteStore, transportMode: String) =
        Logger.d("${multiPathTransportModeGroup.label} -> on routes added for : $transportMode")
            .let { getIndexOfTransportMode(transportMode) }
            .let { CalvevelMultiPathProviderHolder(this, transportMode, it) }
            .also { providerHolder ->
                val routes = routeStore.multiPathRouteList
                transportModeItemsCounts[transportMode] = routes.size

                for ((i, route) in routes.withIndex()) {
                    providerHolder.addRoute(route, i)
                }

                _providers.add(providerHolder)
                loadingCodes.remove(transportMode)
                sortProviders()
            }
            .let {
                // The result is true only when a pending forced selection still fails after the
                // last mode has loaded. In that case the pending flag is cleared.
                if (!needToForceSelection) {
                    false
                } else if (manageSelection() || isStillLoading) {
                    false
                } else {
                    needToForceSelection = false
                    true
                }
            }

    @VisibleForTesting
    fun select(routeToSelectHolder: CalvevelMultiPathRouteHolder, hasPreviouslySelectedRoute: Boolean): Boolean {
        val route = routeToSelectHolder.calvevelMultiPathRoute
        val transportMode = route.transportMode
        for (provider in multiPathTransportModeGroup.possibleTransportProviderNames) {
            if (hasPreviouslySelectedRoute || provider !in loadingCodes) {
                if (transportMode == provider) {
                    routeToSelectHolder.isSelected = true
                    _selectedRoute = routeToSelectHolder
                    previouslySelectedRoute = null
                    needToForceSelection = false
                    sortProviders()
                    return true
                }
            } else {
                return false
            }
        }
        return false
    }

    /**
     * Picks the first route of the first sorted provider. While loading, this is allowed only if
     * no mode listed before that provider's mode is still loading. If that mode is not listed, any
     * loading mode blocks it.
     */
    fun selectGroup(): Boolean {
        var isGroupSelected = false
        _providers.firstOrNull()?.also {
            val selectedProvider = it.provider
            val selectedProviderRoutes = it.routes
            if (isStillLoading) {
                for (provider in multiPathTransportModeGroup.possibleTransportProviderNames) {
                    if (selectedProvider == provider) {
                        break
                    } else if (provider in loadingCodes) {
                        return false
                    }
                }
            }

            selectedProviderRoutes.firstOrNull()?.also {
                it.isSelected = true
                _selectedRoute = it
                isGroupSelected = true
            }
        }

        return isGroupSelected
    }

    @VisibleForTesting
    fun sortProviders() {
        _providers.forEach {
            it.sort()
        }
        _providers.sort()
    }

    @VisibleForTesting
    fun resetPreviouslySelectedRoute() = null.also {
        previouslySelectedRoute = null
        needToForceSelection = false
    }.let {
        null != _selectedRoute.also {
            _selectedRoute?.isSelected = false
            _selectedRoute = null
        }
    }

    /**
     * At the start every listed mode is loading, and optionality is copied from the group.
     */
    constructor(multiPathTransportModeGroup: MultiPathTransportModeGroup)
            : this(
        multiPathTransportModeGroup,
        multiPathTransportModeGroup.possibleTransportProviderNames.toMutableList(),
        _optional = multiPathTransportModeGroup.isOptional
    )

    override fun compareTo(other: MultiPathTransportGroupHolder) = compareHelper.compare(this, other)

    override fun describeContents() = 0

    /**
     * The write order here must match the read order in fromParcel exactly. The map is written as
     * its size followed by key/value pairs, with values boxed through writeValue.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(multiPathTransportModeGroup, flags)
        dest.writeStringList(loadingCodes)
        dest.writeTypedList(providers)
        dest.writeParcelable(_selectedRoute, flags)
        dest.writeParcelable(previouslySelectedRoute, flags)
        dest.writeInt(transportModeItemsCounts.size)
        for ((key, value) in transportModeItemsCounts) {
            dest.writeString(key)
            dest.writeValue(value)
        }
        // Booleans go out as single bytes, and any nonzero byte reads back as true.
        dest.writeByte(if (needToForceSelection) 1 else 0)
        dest.writeByte(if (_optional) 1 else 0)
        dest.writeByte(if (isDisplayStatSent) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MultiPathTransportGroupHolder> = object : Parcelable.Creator<MultiPathTransportGroupHolder> {
            override fun createFromParcel(source: Parcel) = fromParcel(source)
            override fun newArray(size: Int) = arrayOfNulls<MultiPathTransportGroupHolder>(size)
        }

        // Arguments are read in the order written by writeToParcel
        private fun fromParcel(source: Parcel) = MultiPathTransportGroupHolder(
            multiPathTransportModeGroup = source.readParcelable(MultiPathTransportModeGroup::class.java.classLoader)!!,
            loadingCodes = ArrayList<String>().also { source.readStringList(it) },
            _providers = ArrayList<CalvevelMultiPathProviderHolder>().also { source.readTypedList(it, CalvevelMultiPathProviderHolder.CREATOR) },
            _selectedRoute = source.readParcelable<CalvevelMultiPathRouteHolder>(CalvevelMultiPathRouteHolder::class.java.classLoader),
            previouslySelectedRoute = source.readParcelable(CalvevelMultiPathRouteHolderLight::class.java.classLoader),
            transportModeItemsCounts = source.readInt().let {
                // The count read first sizes the map, then drives exactly that many key/value
                // reads.
                val transportModeItemsCounts = HashMap<String, Int>(it)
                for (i in 0 until it) {
                    transportModeItemsCounts[source.readString()!!] = source.readValue(Int::class.java.classLoader) as Int
                }
                transportModeItemsCounts
            },
            needToForceSelection = source.readByte() != 0.toByte(),
            _optional = source.readByte() != 0.toByte(),
            isDisplayStatSent = source.readByte() != 0.toByte()
        ).also { it.linkProvidersAndRoutes() }
    }

    /**
     * Identity depends only on the mode group. Two holders for the same group are equal whatever
     * their routes or selection, and these overrides replace the data-class versions.
     */
    override fun hashCode() = multiPathTransportModeGroup.hashCode()

    override fun equals(other: Any?) = when {
        this === other -> true
        other !is MultiPathTransportGroupHolder -> false
        else -> multiPathTransportModeGroup == other.multiPathTransportModeGroup
    }
}
