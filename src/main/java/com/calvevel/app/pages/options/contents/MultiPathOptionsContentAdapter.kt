/*
 * Supplies the pages of the multipath options pager. Page 0 is always favorites, and each later
 * page maps to one entry of withOptionItems, offset by one. getItem picks a fragment type from the
 * transport mode id. It seeds that fragment with the matching selection from the shared
 * MultiPathOptionsUIState. For car and motorbike it also passes the transport mode and provider
 * found in the inventory. getCount and getItemAt both depend on that one-page offset, so they must
 * change together.
 */
package com.calvevel.app.pages.options.contents

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.calvevel.app.pages.options.MultiPathOptionsUIState
import com.calvevel.app.pages.options.contents.favorites.MultiPathOptionsContentFavoritesFragment
import com.calvevel.app.pages.options.contents.speed.MultiPathOptionsContentSpeedFragment
import com.calvevel.app.pages.options.contents.vehicle.MultiPathOptionsContentVehicleFragment
import com.calvevel.app.pages.options.data.InventoryStoreJsonHelper
import com.calvevel.webservices.resource.json.inventory.InventoryStoreJson
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson
import com.calvevel.webservices.resource.json.vehicles.ProviderJson

internal class MultiPathOptionsContentAdapter(fragmentManager: FragmentManager,
                                              private val inventory: InventoryStoreJson,
                                              private val withOptionItems: List<TransportModeStoreJson>,
                                              private val uiState: MultiPathOptionsUIState) : FragmentStatePagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    companion object {

        /**
         * Exposes the same behavior flag that the constructor passes to the superclass.
         */
        const val BEHAVIOR: Int = FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    }

    /**
     * This is a getter, so it searches the inventory again on every read. It is null when no
     * provider passes the car id check. The other three lookups below work the same way.
     */
    private val carProvider: ProviderJson?
        get() = InventoryStoreJsonHelper.findProviderThatMatches(inventory) { provider -> InventoryStoreJsonHelper.isProviderCar(provider.id) }

    private val carTransportMode: TransportModeStoreJson?
        get() = InventoryStoreJsonHelper.findTransportModeThatMatches(inventory) { transportMode -> InventoryStoreJsonHelper.isTransportModeCar(transportMode.id) }

    private val motorbikeProvider: ProviderJson?
        get() = InventoryStoreJsonHelper.findProviderThatMatches(inventory) { provider -> InventoryStoreJsonHelper.isProviderMotorbike(provider.id) }

    private val motorbikeTransportMode: TransportModeStoreJson?
        get() = InventoryStoreJsonHelper.findTransportModeThatMatches(inventory) { transportMode -> InventoryStoreJsonHelper.isTransportModeMotorbike(transportMode.id) }

    override fun getCount(): Int {

        // One favorites page plus one page per option item. With an empty list the pager holds
        // only the favorites page (count 1).
        return (+1 + withOptionItems.size)
    }

    override fun getItem(position: Int): Fragment {

        // Favorites
        if (position < 1) {

            // Favorites are filtered from every transport mode in the inventory, not from
            // withOptionItems.
            val filteredTransportModes = InventoryStoreJsonHelper.filterFavorites(inventory.transportMode)

            return MultiPathOptionsContentFavoritesFragment.newInstance(filteredTransportModes, uiState.selectedTransportMode)
        }
        // Others presets
        else {

            val transportMode = getItemAt(position)

            // An id with no matching branch gets a bare Fragment(), which shows a blank page
            // instead of throwing.
            return when (transportMode.id) {

                InventoryStoreJsonHelper.TRANSPORT_PEDESTRIAN_ID -> MultiPathOptionsContentSpeedFragment.newInstance(type = OptionsVehicle.Pedestrian, selectedVehicleSpeedKey = uiState.selectedWalkSpeedKey)
                // Unlike motorbike, car passes no personal filter flag, which matches
                // OptionsVehicle.Car having no PersonalFilter.
                InventoryStoreJsonHelper.TRANSPORT_CAR_ID -> MultiPathOptionsContentVehicleFragment.newInstance(type = OptionsVehicle.Car, transportMode = carTransportMode, provider = carProvider, vehicleHolder = uiState.carHolder)
                InventoryStoreJsonHelper.TRANSPORT_BIKE_ID -> MultiPathOptionsContentSpeedFragment.newInstance(type = OptionsVehicle.Bike, selectedVehicleSpeedKey = uiState.selectedBikeSpeedKey, isPersonalFilterSet = uiState.filterPersonalBike)
                InventoryStoreJsonHelper.TRANSPORT_MOTORBIKE_ID -> MultiPathOptionsContentVehicleFragment.newInstance(type = OptionsVehicle.Motorbike, transportMode = motorbikeTransportMode, provider = motorbikeProvider, vehicleHolder = uiState.motorbikeHolder, personalFiltered = uiState.filterPersonalMotorbike)
                InventoryStoreJsonHelper.TRANSPORT_TROTTINETTE_ID -> MultiPathOptionsContentSpeedFragment.newInstance(type = OptionsVehicle.Trottinette, selectedVehicleSpeedKey = uiState.selectedTrottinetteSpeedKey, isPersonalFilterSet = uiState.filterPersonalTrottinette)
                else -> Fragment()
            }
        }
    }

    fun getItemAt(position: Int): TransportModeStoreJson {

        // Shifts the index by one to skip the favorites page, so position 3 reads
        // withOptionItems[2]. Position 0 would read index -1 and throw, so call this only for
        // positions of 1 or more.
        return withOptionItems[position - 1]
    }
}
