/*
 * Holds the editable state of the multi-path options screen and turns it into account preferences.
 * buildUIState seeds one MultiPathOptionsUIState, either from a saved state or from the values the
 * option util currently reports. The update methods then rewrite fields of that same object as the
 * user edits. hasChanged compares it with what the util and the inventory helper hold now.
 * updatedCalvevelUserPreferences merges it into the stored preferences, filling missing vehicle
 * and fuel keys from the inventory payload, then from the companion constants.
 */
package com.calvevel.app.pages.options

import com.calvevel.account.model.AuthenticationConfiguration
import com.calvevel.account.model.Preferences
import com.calvevel.account.model.UserDataConfiguration
import com.calvevel.account.repository.alert.IAlertRepository
import com.calvevel.account.repository.favorite.IFavoriteRepository
import com.calvevel.account.repository.preference.IPreferenceRepository
import com.calvevel.account.repository.user.IUserRepository
import com.calvevel.account.service.AuthenticationService
import com.calvevel.account.service.UserDataService
import com.calvevel.app.pages.options.contents.OptionsVehicle
import com.calvevel.app.pages.options.contents.vehicle.VehicleLayoutHolder
import com.calvevel.app.pages.options.data.InventoryStoreJsonHelper
import com.calvevel.app.pages.options.data.InventoryStoreJsonHelper.Companion.findProviderThatMatches
import com.calvevel.app.useraccount.AuthenticationServicesUglyWrapper
import com.calvevel.app.useraccount.data.AccountCustomizationPreferencesDataSource
import com.calvevel.webservices.resource.json.inventory.InventoryStoreJson
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson
import javax.inject.Inject
import kotlin.reflect.KClass

/**
 * The injected util is both the source of the default UI state and the baseline that hasChanged
 * compares against.
 */
class MultiPathOptionsDataManagerInject @Inject constructor(private val multiPathOptionUtil : MultiPathOptionUtilInject) {

    /**
     * Last-resort values, used when neither the UI state nor the inventory payload supplies a key.
     */
    companion object {
        const val defaultVehicleKey: String = "voiture"
        const val defaultMotorbikeTypeKey: String = "moto125"
        const val defaultFuelKey: String = "gazole"
        const val defaultCritAirId: String = "2"
        const val defaultConsumption : Float = 0.0f
    }

    /**
     * buildUIState must run before any update method, hasChanged or updatedCalvevelUserPreferences.
     * Reading this earlier throws UninitializedPropertyAccessException.
     */
    lateinit var uiState : MultiPathOptionsUIState

    //region data extraction
    // Picks the wrapper's instance whose type matches the requested repository type
    private val preferenceRepository: IPreferenceRepository by lazy {
        // requestedClass is fixed to IPreferenceRepository::class, so the when resolves to the
        // preferencesRepository branch. The lazy delegate keeps that instance after first use.
        val wrapper = AuthenticationServicesUglyWrapper
        val requestedClass: KClass<*> = IPreferenceRepository::class
        when (requestedClass) {
            AuthenticationService::class -> wrapper.authenticationService as IPreferenceRepository
            UserDataService::class -> wrapper.userDataService as IPreferenceRepository
            AuthenticationConfiguration::class -> wrapper.authConfiguration as IPreferenceRepository
            UserDataConfiguration::class -> wrapper.userConfiguration as IPreferenceRepository
            IUserRepository::class -> wrapper.userRepository as IPreferenceRepository
            IFavoriteRepository::class -> wrapper.favoriteRepository as IPreferenceRepository
            IAlertRepository::class -> wrapper.alertRepository as IPreferenceRepository
            IPreferenceRepository::class -> wrapper.preferencesRepository as IPreferenceRepository
            AccountCustomizationPreferencesDataSource::class -> wrapper.account as IPreferenceRepository
            else -> error("Unable to inject the following type : " + IPreferenceRepository::class.java.simpleName)
        }
    }

    // The account's values, or without them the ones saved on the device, as the requests read them.
    private val bikeSpeedKey : String get() {
        // A getter, so every read asks the util again rather than keeping an earlier answer.
        return multiPathOptionUtil.getSelectedBikeSpeedKey()
    }

    private val pedestrianSpeedKey : String get() {
        return multiPathOptionUtil.getSelectedWalkSpeedKey()
    }

    private val scooterSpeedKey : String get() {
        return multiPathOptionUtil.getSelectedTrottinetteSpeedKey()
    }

    private val isBikeOwned : Boolean get() {
        return preferenceRepository.preferences?.bike?.own ?: false
    }

    private val isMotorbikeOwned : Boolean get() {
        return preferenceRepository.preferences?.motorbike?.own ?: false
    }

    private val isScooterOwned : Boolean get() {
        return preferenceRepository.preferences?.scooter?.own ?: false
    }

    /**
     * own is the inverse of the filter flag: filterPersonalBike = true stores own = false. The
     * speed key is uppercased and matched against SpeedType names, e.g. "normal" becomes NORMAL. A
     * null key throws at !!, and a key that names no constant makes valueOf throw
     * IllegalArgumentException.
     */
    private fun buildBikePreferences(calvevelPreferences: Preferences) : Preferences.Bike {
        val bikePreferences = calvevelPreferences.bike ?: Preferences.Bike(own= false, speedType = Preferences.SpeedType.NORMAL)
        return bikePreferences.copy(own = !uiState.filterPersonalBike, speedType = Preferences.SpeedType.valueOf(uiState.selectedBikeSpeedKey!!.uppercase()))
    }

    /**
     * Same speed-key conversion as the bike, but pedestrians carry no ownership flag.
     */
    private fun buildPedestrianPreferences(calvevelPreferences: Preferences) : Preferences.Pedestrian {
        val pedestrianPreferences = calvevelPreferences.pedestrian ?: Preferences.Pedestrian(speedType = Preferences.SpeedType.NORMAL)
        return pedestrianPreferences.copy( speedType = Preferences.SpeedType.valueOf(uiState.selectedWalkSpeedKey!!.uppercase()))
    }

    /**
     * Mirrors the bike builder, using the trottinette filter flag and speed key.
     */
    private fun buildScooterPreferences(calvevelPreferences: Preferences) : Preferences.Scooter {
        val scooterPreferences = calvevelPreferences.scooter ?: Preferences.Scooter(own= false, speedType = Preferences.SpeedType.NORMAL)
        return scooterPreferences.copy(
            own = !uiState.filterPersonalTrottinette, speedType = Preferences.SpeedType.valueOf(uiState.selectedTrottinetteSpeedKey!!.uppercase()))
    }

    // With no car chosen, typeKey and fuelKey stay null. That null is what later sends buildCarPreferences to the
    // inventory defaults.
    private val carHolder: VehicleLayoutHolder
        get() = multiPathOptionUtil.selectedCarHolder

    private val motorbikeHolder: VehicleLayoutHolder
        get() = multiPathOptionUtil.selectedMotorbikeHolder

    /**
     * Falls back on the inventory payload's defaults
     * when the UI state holds no vehicle or fuel key.
     */
    private fun buildCarPreferences(calvevelPreferences: Preferences, inventoryStoreJson: InventoryStoreJson?) : Preferences.Car {

        // Starting from the stored car lets copy keep any field not overwritten below. Without a
        // stored car, an empty placeholder is used.
        val car = calvevelPreferences.car ?: Preferences.Car(vehicleId = "", fuelTypeId = "", fuelConsumption = 0.0f, critAirId = "")
        val carProvider = inventoryStoreJson?.let { jsonPayload -> findProviderThatMatches(jsonPayload) { provider -> InventoryStoreJsonHelper.isProviderCar(provider.id) } }
        val type = uiState.carHolder.typeKey.takeUnless { it.isNullOrEmpty() } ?: carProvider?.defaultVehicle
        // Consumption and crit'air come straight from the holder. For the car, neither has an
        // inventory fallback.
        val consumption = uiState.carHolder.consumption
        val critAirId = uiState.carHolder.critAirId
        var fuel = uiState.carHolder.fuelKey
        // The fuel lookup uses the resolved type, which may itself be the provider default. With
        // no payload, fuel stays null here.
        if (fuel.isNullOrEmpty() && inventoryStoreJson != null) {
            fuel = findProviderThatMatches(inventoryStoreJson) { provider -> InventoryStoreJsonHelper.isProviderCar(provider.id) }?.getVehicle(type)?.defaultFuel
        }
        // Example: no typeKey, no fuelKey and no payload gives vehicleId "voiture" and fuelTypeId
        // "gazole". The stored car's own flag is left untouched.
        return car.copy(vehicleId = type ?: defaultVehicleKey, fuelTypeId = fuel ?: defaultFuelKey, fuelConsumption = consumption.toFloat(), critAirId = critAirId )
    }

    /**
     * Falls back on the inventory payload's defaults
     * when the UI state holds no vehicle or fuel key.
     */
    private fun buildMotorbikePreferences(calvevelPreferences: Preferences, inventoryStoreJson: InventoryStoreJson?) : Preferences.Motorbike {
        // Same placeholder approach as the car: a stored motorbike keeps its other fields through
        // copy.
        val motorbike = calvevelPreferences.motorbike ?: Preferences.Motorbike(own= false, critAirId = "", fuelConsumption = 0.0f, fuelTypeId = "", vehicleId = "")
        val motorbikeProvider = inventoryStoreJson?.let { jsonPayload -> findProviderThatMatches(jsonPayload) { provider -> InventoryStoreJsonHelper.isProviderMotorbike(provider.id) } }
        val type = uiState.motorbikeHolder.typeKey.takeUnless { it.isNullOrEmpty() } ?: motorbikeProvider?.defaultVehicle

        var fuel = uiState.motorbikeHolder.fuelKey
        var consumption = uiState.motorbikeHolder.consumption
        // Unlike the car, an empty fuel key also replaces the holder's consumption, taking the
        // default fuel's defaultConsumption. With no payload, provider and vehicle are null, so
        // fuel stays null and consumption becomes 0.0.
        if (fuel.isNullOrEmpty()) {
            val motorbikeVehicle = motorbikeProvider?.getVehicle(type)
            fuel = motorbikeVehicle?.defaultFuel
            consumption = motorbikeVehicle?.getFuel(fuel)?.defaultConsumption ?: 0.0
        }
        val critAirId = uiState.motorbikeHolder.critAirId

        // Ownership is the inverse of filterPersonalMotorbike. A missing type falls back to
        // "moto125", a missing fuel to "gazole".
        return motorbike.copy(own = !uiState.filterPersonalMotorbike, vehicleId = type ?: defaultMotorbikeTypeKey, fuelTypeId = fuel ?: defaultFuelKey, fuelConsumption = consumption.toFloat(),  critAirId = critAirId )
    }

    /**
     * Priority is the mode selected in the UI, then the stored favoriteMode, then "voiture".
     * Example: selected id null and stored "velo" gives "velo".
     */
    private fun resolveFavoriteMode(calvevelPreferences : Preferences) : String {
        val favoriteModeDefaultValue = calvevelPreferences.favoriteMode
        val selectedModeId = uiState.selectedTransportMode.id
        return selectedModeId ?: favoriteModeDefaultValue ?: defaultVehicleKey
    }
    //endregion

    val updatedCalvevelUserPreferences: Preferences get() {

        // Read on each access and may be null; both vehicle builders accept a null payload.
        val inventoryStoreJson = InventoryStoreJsonHelper.inventoryStoreJson
        // With no stored preferences, every vehicle starts null, so each builder creates its own
        // placeholder.
        val calvevelPreferences= preferenceRepository.preferences ?: Preferences(
            favoriteMode = defaultVehicleKey, car = null, motorbike = null, bike = null, scooter = null, pedestrian = null
        )

        // Every builder reads uiState, so this getter throws if buildUIState has not run. Each
        // access rebuilds the whole result from the current state.
        val carPreferences : Preferences.Car  = buildCarPreferences(calvevelPreferences, inventoryStoreJson)
        val motorbikePreferences : Preferences.Motorbike  = buildMotorbikePreferences(calvevelPreferences, inventoryStoreJson)
        val pedestrianPreferences = buildPedestrianPreferences(calvevelPreferences)
        val bikePreferences = buildBikePreferences(calvevelPreferences)
        val scooterPreferences = buildScooterPreferences(calvevelPreferences)

        // copy keeps any other fields of the stored preferences and replaces only the mode and the
        // five vehicle entries.
        return calvevelPreferences.copy(
            favoriteMode = resolveFavoriteMode( calvevelPreferences ),
            bike = bikePreferences,
            car = carPreferences,
            motorbike = motorbikePreferences,
            scooter = scooterPreferences,
            pedestrian = pedestrianPreferences
        )
    }

    /**
     * Returns true as soon as any one of the ten compared values differs from the UI state. The
     * transport mode is checked against the inventory helper's holder, not the util. The holders
     * are compared with ==, so whether a holder edit counts depends on VehicleLayoutHolder's
     * equality.
     */
    fun hasChanged() : Boolean {

        val modeKeyValue = InventoryStoreJsonHelper.getInstance().multiPathTransportModesHolder.selectedTransportMode
        val bikeServiceValue = multiPathOptionUtil.selectedBikeFreeService
        val bikeSpeedKeyValue = multiPathOptionUtil.getSelectedBikeSpeedKey()
        val walkSpeedKeyValue = multiPathOptionUtil.getSelectedWalkSpeedKey()
        val trottinetteSpeedKeyValue = multiPathOptionUtil.getSelectedTrottinetteSpeedKey()

        val carHolderValue = multiPathOptionUtil.selectedCarHolder
        val motorbikeHolderValue = multiPathOptionUtil.selectedMotorbikeHolder

        val filterPersonalBikeValue = multiPathOptionUtil.isPersonalBikeFiltered
        val filterPersonalMotorbikeValue = multiPathOptionUtil.isPersonalMotorbikeFiltered
        val filterPersonalTrottinetteValue = multiPathOptionUtil.isPersonalTrottinetteFiltered()

        return !(modeKeyValue == uiState.selectedTransportMode &&
                carHolderValue == uiState.carHolder &&
                motorbikeHolderValue == uiState.motorbikeHolder &&
                bikeSpeedKeyValue == uiState.selectedBikeSpeedKey &&
                walkSpeedKeyValue == uiState.selectedWalkSpeedKey &&
                trottinetteSpeedKeyValue == uiState.selectedTrottinetteSpeedKey &&
                bikeServiceValue == uiState.selectedBikeFree &&
                filterPersonalBikeValue == uiState.filterPersonalBike &&
                filterPersonalMotorbikeValue == uiState.filterPersonalMotorbike &&
                filterPersonalTrottinetteValue == uiState.filterPersonalTrottinette)
    }

    /**
     * Produces the baseline that hasChanged later compares the edited state against.
     */
    private fun buildDefaultUIState() : MultiPathOptionsUIState {

        /**
         * Every value comes from the option util: the account's preferences, or the device's without them
         */
        val selectedTransportModeValue = multiPathOptionUtil.getSelectedModeKey( InventoryStoreJsonHelper.getInstance().multiPathTransportModesHolder )
        // carHolder and motorbikeHolder are getters over the util, so their current values are
        // captured here into the state.
        val carValue = carHolder
        val motorbikeValue = motorbikeHolder
        val bikeSpeedValue = bikeSpeedKey
        val pedestrianSpeedValue = pedestrianSpeedKey
        val trottinetteSpeedValue = scooterSpeedKey
        val freeBikeValue = multiPathOptionUtil.selectedBikeFreeService

        // The UI state holds "filtered" (not owned), as the option util reports it.
        val isPersonalBikeValue = multiPathOptionUtil.isPersonalBikeFiltered
        val isPersonalMotorbikeValue = multiPathOptionUtil.isPersonalMotorbikeFiltered
        val isPersonalTrottinetteValue = multiPathOptionUtil.isPersonalTrottinetteFiltered()

        return MultiPathOptionsUIState(
            selectedTransportModeValue,
            carHolder = carValue,
            motorbikeHolder = motorbikeValue,
            selectedWalkSpeedKey = pedestrianSpeedValue,
            selectedBikeSpeedKey = bikeSpeedValue,
            selectedTrottinetteSpeedKey = trottinetteSpeedValue,
            selectedBikeFree = freeBikeValue,

            filterPersonalBike = isPersonalBikeValue,
            filterPersonalMotorbike = isPersonalMotorbikeValue,
            filterPersonalTrottinette = isPersonalTrottinetteValue
        )
    }

    /**
     * Only Car and Motorbike carry a layout holder. Other vehicles are ignored, and the holder is
     * stored as passed.
     */
    fun updateVehicle(vehicle : OptionsVehicle, holder : VehicleLayoutHolder){
        when(vehicle){
            OptionsVehicle.Car -> uiState.carHolder = holder
            OptionsVehicle.Motorbike -> uiState.motorbikeHolder = holder
            else -> { /*ignore*/ }
        }
    }

    /**
     * The util turns the layout index into a key. The key must later match a SpeedType name, or
     * the preference builders' valueOf throws.
     */
    fun updateSpeed(vehicle : OptionsVehicle, speedIndex : Int) {
        when(vehicle){
            OptionsVehicle.Pedestrian -> uiState.selectedWalkSpeedKey = multiPathOptionUtil.speedLayoutIndexToKey(speedIndex)
            OptionsVehicle.Bike -> uiState.selectedBikeSpeedKey = multiPathOptionUtil.speedLayoutIndexToKey(speedIndex)
            OptionsVehicle.Trottinette -> uiState.selectedTrottinetteSpeedKey = multiPathOptionUtil.speedLayoutIndexToKey(speedIndex)
            else -> { /*ignore*/ }
        }
    }

    /**
     * The mode's id later becomes favoriteMode, ahead of the stored value.
     */
    fun updateSelectedTransportMode(transportMode : TransportModeStoreJson) {
        uiState.selectedTransportMode = transportMode
    }

    /**
     * filtered = true here becomes own = false when the preferences are built.
     */
    fun updateFilteredVehicle(vehicle : OptionsVehicle, filtered : Boolean) {
        when (vehicle) {
            OptionsVehicle.Bike -> uiState.filterPersonalBike = filtered
            OptionsVehicle.Motorbike -> uiState.filterPersonalMotorbike = filtered
            OptionsVehicle.Trottinette -> uiState.filterPersonalTrottinette = filtered
            else -> { /*ignore*/ }
        }
    }

    /**
     * A non-null saved state is reused as is; otherwise defaults are read from the util. Calling
     * again replaces the state and drops edits made since.
     */
    fun buildUIState(savedUIState: MultiPathOptionsUIState? = null) {
        uiState = savedUIState ?: buildDefaultUIState()
    }

    /**
     * Returns the live object, so later update calls also change what the caller holds.
     */
    fun toUIState() = uiState
}
