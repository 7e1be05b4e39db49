/*
 * Reads multi-path routing options and copies them into request parameters. Each getter first
 * reads the account preference repository; when its preferences, the vehicle section or the field
 * is null, it falls back to the local PreferencesHelper value, often with a default. Both
 * fillMultiPathParamsBuilder overloads gather the car, motorbike, walk, bike and scooter values
 * into a request builder or a params holder. reInitMultiPathOptions clears the local values and
 * the inventory store. A fixed map converts speed keys to layout indexes and back.
 */
package com.calvevel.app.pages.options

import android.content.Context
import com.calvevel.account.model.AuthenticationConfiguration
import com.calvevel.account.model.UserDataConfiguration
import com.calvevel.account.repository.alert.IAlertRepository
import com.calvevel.account.repository.favorite.IFavoriteRepository
import com.calvevel.account.repository.preference.IPreferenceRepository
import com.calvevel.account.repository.user.IUserRepository
import com.calvevel.account.service.AuthenticationService
import com.calvevel.account.service.UserDataService
import com.calvevel.app.pages.multipath.requests.MultiPathParamsHolder
import com.calvevel.app.pages.options.contents.speed.SpeedLayout
import com.calvevel.app.pages.options.contents.vehicle.VehicleLayoutHolder
import com.calvevel.app.pages.options.data.InventoryStoreJsonHelper
import com.calvevel.app.routes.MultiPathTransportModesHolder
import com.calvevel.app.useraccount.AuthenticationServicesUglyWrapper
import com.calvevel.app.useraccount.data.AccountCustomizationPreferencesDataSource
import com.calvevel.services.requests.GetMultiPathRequest
import com.calvevel.utils.PreferencesHelper
import com.calvevel.utils.find
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject

/**
 * The injected application context serves every PreferencesHelper lookup in the getters, while
 * reInitMultiPathOptions uses the context passed to it.
 */
class MultiPathOptionUtilInject @Inject constructor(@ApplicationContext private val context: Context) {

    companion object {

        /**
         * Has the same value as NORMAL_SPEED_KEY. The speed getters return it when neither source
         * has a speed, and speedLayoutIndexToKey returns it for an index not in the map.
         */
        private const val DEFAULT_SPEED = "normal"
        const val SLOW_SPEED_KEY = "slow"
        const val NORMAL_SPEED_KEY = "normal"
        const val FAST_SPEED_KEY = "fast"

        /**
         * These are the fallbacks the crit'air getters pass to PreferencesHelper, so a crit'air id
         * is never null even when nothing was stored.
         */
        const val DEFAULT_CRITAIR_CAR = "2"
        const val DEFAULT_CRITAIR_MOTORBIKE = "2"

        // Speed a String key index conversion
        @Retention(AnnotationRetention.RUNTIME)
        annotation class SpeedKey

        /**
         * Both conversion methods use this map: slow is 0, normal is 1 and fast is 2. Indexes must
         * stay unique, because the reverse lookup returns the first entry whose index matches.
         */
        private val SPEED_KEYS_TO_INDEX = mapOf(
                SLOW_SPEED_KEY to 0,
                NORMAL_SPEED_KEY to 1,
                FAST_SPEED_KEY to 2
        )
    }

    /**
     * Resets the multi-path options stored in the local preferences and in the inventory store.
     */
    fun reInitMultiPathOptions(context: Context) {
        // Clears the local values: keys become null, consumptions 0.0 and flags false, and commit
        // writes them at once. The repository is not touched, so the getters still return
        // repository values wherever those are non-null.
        PreferencesHelper.getEditor(context)
            .putSelectedCarKey(null)
            .putSelectedCarFuelKey(null)
            .putCarConsumption(0.0)
            .putSelectedMotorbikeKey(null)
            .putSelectedMotorbikeFuelKey(null)
            .putMotorbikeConsumption(0.0)
            .putSelectedBikeSpeedKey(null)
            .putSelectedWalkSpeedKey(null)
            .putSelectedBikeFreeService(false)
            .putSelectedPublicTransport(false)
            .putPersonalBikeFiltered(false)
            .putPersonalMotorbikeFiltered(false)
            .putPersonalTrottinetteFiltered(false)
            .commit()

        // Resets the inventory store singleton's copy of the options after the local preferences
        // are cleared.
        InventoryStoreJsonHelper.getInstance().reInitMultiPathOptions()
    }

    ///////////////////////////////////////////////////////////////////////////
    // Preferences getters
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Applies the user's favorite mode to the given holder and returns its selected mode.
     */
    fun getSelectedModeKey(refTransportModeHolder: MultiPathTransportModesHolder): TransportModeStoreJson {
        // favoriteMode is null when the repository has no preferences, and it is passed on as is.
        // The holder is changed in place, and its selected mode is then returned.
        refTransportModeHolder.setModeWithId(getPreferenceRepository().preferences?.favoriteMode)
        return refTransportModeHolder.selectedTransportMode
    }

    // Resolves the repository from the authentication services wrapper according to the requested type
    private val preferenceRepositoryLazy: Lazy<IPreferenceRepository> = lazy {
        // The when subject is always IPreferenceRepository::class, so only that branch matches and
        // the result is wrapper.preferencesRepository. The lazy delegate computes it on first
        // access and keeps it for this instance.
        val wrapper = AuthenticationServicesUglyWrapper
        when (IPreferenceRepository::class) {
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

    /**
     * Every getter goes through here, and each reads preferences again on every call instead of
     * keeping a snapshot.
     */
    private fun getPreferenceRepository(): IPreferenceRepository {
        return preferenceRepositoryLazy.value
    }

    /**
     * This method may return !NULL! if not car has been set by user.
     * Expected returned value here to choose a Car in Api request
     */
    fun getSelectedCarKey(): String? {
        // Returns null only when neither the repository car vehicleId nor a local car key exists,
        // because the local default is null.
        return getPreferenceRepository().preferences?.car?.vehicleId
                ?: PreferencesHelper.getInstance(context).getSelectedCarKey(null)
    }

    /**
     * This method never returns null !
     */
    private fun getCarCritAirId(): String {
        // Cannot be null, because the local lookup falls back to DEFAULT_CRITAIR_CAR.
        return getPreferenceRepository().preferences?.car?.critAirId
                ?: PreferencesHelper.getInstance(context).getSelectedCarCritAirValue(DEFAULT_CRITAIR_CAR)
    }

    ///////////////////////////////////////////////////////////////////////////
    // vehicle getter
    ///////////////////////////////////////////////////////////////////////////
    val selectedCarHolder: VehicleLayoutHolder
        get() = VehicleLayoutHolder(getSelectedCarKey(),
                carFuelKey,
                carConsumption,
                getCarCritAirId())


    ///////////////////////////////////////////////////////////////////////////
    // MOTORBIKE
    ///////////////////////////////////////////////////////////////////////////
    val selectedMotorbikeHolder: VehicleLayoutHolder
        get() = VehicleLayoutHolder(getSelectedMotorbikeKey(),
                motorbikeFuelKey,
                motorbikeConsumption,
                getMotorbikeCritAirId())

    /**
     * This method may return !NULL! if user has no motorbike selected
     */
    fun getSelectedMotorbikeKey(): String? {
        // Follows the same order as the car key: the repository motorbike vehicleId first, then
        // the local key, then null.
        return getPreferenceRepository().preferences?.motorbike?.vehicleId ?: PreferencesHelper.getInstance(context).getSelectedMotorbikeKey(null)
    }

    /**
     * This method never returns null !
     */
    private fun getMotorbikeCritAirId(): String {
        // Cannot be null, because the local lookup falls back to DEFAULT_CRITAIR_MOTORBIKE.
        return getPreferenceRepository().preferences?.motorbike?.critAirId
                ?: PreferencesHelper.getInstance(context).getSelectedMotorbikeCritAirValue(DEFAULT_CRITAIR_MOTORBIKE)
    }

    /**
     * When the repository has a motorbike section, the flag is the opposite of own, so own=true
     * gives false. The local flag is read only when that section is null.
     */
    val isPersonalMotorbikeFiltered: Boolean
        get() = getPreferenceRepository().preferences?.motorbike?.let { !it.own } ?: PreferencesHelper.getInstance(context).isPersonalMotorbikeFiltered()

    ///////////////////////////////////////////////////////////////////////////
    // BIKE
    ///////////////////////////////////////////////////////////////////////////
    /**
     * When no set, returns DEFAULT_SPEED
     */
    fun getSelectedBikeSpeedKey(): String {
        // The speedType enum name is lowercased with Locale.ROOT, so a constant named FAST becomes
        // "fast" whatever the device locale.
        return getPreferenceRepository().preferences?.bike?.speedType?.name?.lowercase(Locale.ROOT)
                ?: PreferencesHelper.getInstance(context).getSelectedBikeSpeedKey(DEFAULT_SPEED)
    }

    /**
     * When the repository has a bike section, this gives the same result as isPersonalBikeFiltered
     * (not own). Only the local fallbacks differ.
     */
    val selectedBikeFreeService: Boolean
        get() = getPreferenceRepository().preferences?.bike?.let { !it.own } ?: PreferencesHelper.getInstance(context).getSelectedBikeFreeService(false)

    val isPersonalBikeFiltered: Boolean
        get() = getPreferenceRepository().preferences?.bike?.let { !it.own } ?: PreferencesHelper.getInstance(context).isPersonalBikeFiltered()

    ///////////////////////////////////////////////////////////////////////////
    // WALK
    ///////////////////////////////////////////////////////////////////////////

    /**
     * When no set, returns DEFAULT_SPEED
     */
    fun getSelectedWalkSpeedKey(): String {
        // Walking speed comes from the pedestrian section, with the same lowercase conversion and
        // DEFAULT_SPEED fallback as the bike speed.
        return getPreferenceRepository().preferences?.pedestrian?.speedType?.name?.lowercase(Locale.ROOT)
                ?: PreferencesHelper.getInstance(context).getSelectedWalkSpeedKey(DEFAULT_SPEED)
    }



    ///////////////////////////////////////////////////////////////////////////
    // TROTINETTE
    ///////////////////////////////////////////////////////////////////////////

    /**
     * When no set, returns DEFAULT_SPEED
     */
    fun getSelectedTrottinetteSpeedKey(): String {
        // Reads the scooter section and falls back to the local trottinette speed with
        // DEFAULT_SPEED.
        return getPreferenceRepository().preferences?.scooter?.speedType?.name?.lowercase(Locale.ROOT) ?: PreferencesHelper.getInstance(context).getSelectedTrottinette(DEFAULT_SPEED)
    }


    /**
     * Fills the given builder in place, reading each value fresh through the getters. The scooter
     * filter is computed by isPersonalTrottinetteFiltered from the scooter section.
     */
    fun fillMultiPathParamsBuilder(builder: GetMultiPathRequest.Params.Builder): GetMultiPathRequest.Params.Builder {
        builder.setCarType(getSelectedCarKey())
                .setCarFuelType(carFuelKey)
                .setCarConsumption(carConsumption)
                .setMotorbikeType(getSelectedMotorbikeKey())
                .setMotorbikeFuelType(motorbikeFuelKey)
                .setMotorbikeConsumption(motorbikeConsumption)
                .setWalkSpeed(getSelectedWalkSpeedKey())
                .setBikeSpeed(getSelectedBikeSpeedKey())
                .setTrottinetteSpeed(getSelectedTrottinetteSpeedKey())
                .setPersonalBikeFiltered(isPersonalBikeFiltered)
                .setPersonalMotorbikeFiltered(isPersonalMotorbikeFiltered)
                .setPersonalTrottinetteFiltered(isPersonalTrottinetteFiltered())
        // Returns the same builder it received, so the caller can keep chaining.
        return builder
    }

    /**
     * Returns whatever the last setter in the chain returns.
     */
    fun fillMultiPathParamsBuilder(paramsHolder: MultiPathParamsHolder): MultiPathParamsHolder {
        return paramsHolder
                .setCarPreferences(getSelectedCarKey(),
                        carFuelKey,
                        carConsumption)
                .setMotorbikePreferences(getSelectedMotorbikeKey(),
                        motorbikeFuelKey,
                        motorbikeConsumption,
                        isPersonalMotorbikeFiltered)
                .setBikePreferences(getSelectedBikeSpeedKey(),
                        isPersonalBikeFiltered)
                .setWalkPreferences(getSelectedWalkSpeedKey())
                .setTrottinettePreferences(getSelectedTrottinetteSpeedKey(),
                        isPersonalTrottinetteFiltered())
    }

    /**
     * When the repository has a scooter section, the result is not own. Otherwise the local flag
     * is used.
     */
    fun isPersonalTrottinetteFiltered(): Boolean {
        return getPreferenceRepository().preferences?.scooter?.let { !it.own } ?: PreferencesHelper.getInstance(context).isPersonalTrottinetteFiltered()
    }

    ///////////////////////////////////////////////////////////////////////////
    // non trivial get
    ///////////////////////////////////////////////////////////////////////////

    private val motorbikeFuelKey: String?
        get() = getPreferenceRepository().preferences?.motorbike?.fuelTypeId
                ?: PreferencesHelper.getInstance(context).getSelectedMotorbikeFuelKey(null)

    /**
     * The repository value goes through its string form before parsing, so a value printing as
     * "5.5" gives 5.5. Text that is not a number would throw NumberFormatException.
     */
    private val motorbikeConsumption: Double
        get() = getPreferenceRepository().preferences?.motorbike?.fuelConsumption?.toString()?.toDouble()
                ?: PreferencesHelper.getInstance(context).getSelectedMotorbikeConsumption()

    private val carFuelKey: String?
        get() = getPreferenceRepository().preferences?.car?.fuelTypeId ?: PreferencesHelper.getInstance(context).getSelectedCarFuelKey(null)

    /**
     * Uses the same string-then-double conversion as motorbikeConsumption, applied to the car
     * section.
     */
    private val carConsumption: Double
        get() = getPreferenceRepository().preferences?.car?.fuelConsumption?.toString()?.toDouble() ?: PreferencesHelper.getInstance(context).getSelectedCarConsumption()

    // Providers to skip because the user owns the corresponding vehicle
    val skippedProviders: List<String>
        get() {
            // A new list is built on each access, in the order motorbike, bike, trottinette. For
            // example, an owned motorbike with a null bike section gives ["motorbike"].
            val result = ArrayList<String>()
            // A missing section counts as not owned, and no local preference is checked here.
            if (getPreferenceRepository().preferences?.motorbike?.own ?: false) {
                result.add("motorbike")
            }
            if (getPreferenceRepository().preferences?.bike?.own ?: false) {
                result.add("bike")
            }

            if (getPreferenceRepository().preferences?.scooter?.own ?: false) {
                result.add("trottinette")
            }

            return result
        }

    fun speedLayoutIndexToKey(@SpeedLayout.SpeedIndex speed: Int): String {
        // Searches the map for the entry whose index equals speed. For example, 2 gives "fast",
        // and 7 matches nothing, so DEFAULT_SPEED is returned.
        val entry = SPEED_KEYS_TO_INDEX.find { _, index -> index == speed }
        return entry?.key ?: DEFAULT_SPEED
    }

    @SpeedLayout.SpeedIndex
    fun speedLayoutKeyToIndex(@SpeedKey key: String): Int {
        // "fast" gives 2. getValue throws NoSuchElementException for any key other than slow,
        // normal or fast.
        return SPEED_KEYS_TO_INDEX.getValue(key)
    }

}
