/*
 * Reads the user's multi-path routing options: vehicle, fuel, consumption, speed and
 * personal-vehicle filtering. It prefers the account preference repository and falls back to
 * locally stored values through PreferencesHelper when an account value is null. Two services are
 * resolved lazily from AuthenticationServicesUglyWrapper on first use and reused afterwards. The
 * getters feed the two fillMultiPathParamsBuilder overloads, which copy every option into either a
 * MultiPathParamsHolder or a GetMultiPathRequest.Params.Builder. reInitMultiPathOptions resets the
 * local values and the journey choices, and skippedProviders derives provider names from vehicle
 * ownership.
 */
package com.calvevel.app.pages.options

import android.content.Context
import com.calvevel.account.model.AuthenticationConfiguration
import com.calvevel.account.model.Preferences
import com.calvevel.account.model.UserDataConfiguration
import com.calvevel.account.repository.alert.IAlertRepository
import com.calvevel.account.repository.favorite.IFavoriteRepository
import com.calvevel.account.repository.preference.IPreferenceRepository
import com.calvevel.account.repository.user.IUserRepository
import com.calvevel.account.service.AuthenticationService
import com.calvevel.account.service.UserDataService
import com.calvevel.app.pages.multipath.requests.MultiPathParamsHolder
import com.calvevel.app.pages.options.data.InventoryStoreJsonHelper
import com.calvevel.app.routes.MultiPathTransportModesHolder
import com.calvevel.app.useraccount.AuthenticationServicesUglyWrapper
import com.calvevel.app.useraccount.data.AccountCustomizationPreferencesDataSource
import com.calvevel.services.requests.GetMultiPathRequest
import com.calvevel.utils.PreferencesHelper
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson
import kotlin.reflect.KClass

@Deprecated("Consider to  use the inject version of this class please use MultiPathOptionUtilInject instead")
object MultiPathOptionUtil {

    /**
     * Fallback speed key for the walk, bike and trottinette speed getters when neither the account
     * nor local storage supplies one.
     */
    const val DEFAULT_SPEED = "normal"

    /**
     * Alias with the same value, "normal", as DEFAULT_SPEED.
     */
    const val DEFAULT_SPEED_VALUE = DEFAULT_SPEED

    // Resolves the preference repository from the account services wrapper
    private val preferenceRepositoryLazy = lazy {
        val wrapper = AuthenticationServicesUglyWrapper
        val kClass: KClass<*> = IPreferenceRepository::class
        // kClass is fixed to IPreferenceRepository::class, so every earlier branch fails and the
        // result is wrapper.preferencesRepository. The lazy caches it after the cast, so the
        // wrapper is read only on first access.
        when (kClass) {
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

    // Resolves the authentication service from the account services wrapper
    private val authenticationServiceLazy = lazy {
        val wrapper = AuthenticationServicesUglyWrapper
        val kClass: KClass<*> = AuthenticationService::class
        // kClass is fixed to AuthenticationService::class, so the first branch matches and
        // wrapper.authenticationService is returned. The lazy caches it on first access.
        when (kClass) {
            AuthenticationService::class -> wrapper.authenticationService as AuthenticationService
            UserDataService::class -> wrapper.userDataService as AuthenticationService
            AuthenticationConfiguration::class -> wrapper.authConfiguration as AuthenticationService
            UserDataConfiguration::class -> wrapper.userConfiguration as AuthenticationService
            IUserRepository::class -> wrapper.userRepository as AuthenticationService
            IFavoriteRepository::class -> wrapper.favoriteRepository as AuthenticationService
            IAlertRepository::class -> wrapper.alertRepository as AuthenticationService
            IPreferenceRepository::class -> wrapper.preferencesRepository as AuthenticationService
            AccountCustomizationPreferencesDataSource::class -> wrapper.account as AuthenticationService
            else -> error("Unable to inject the following type : " + AuthenticationService::class.java.simpleName)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun getSelectedMotorbikeKey(context: Context): String? {
        // The account value wins whenever it holds a vehicleId. If preferences, motorbike or
        // vehicleId is null, the local value is read with a null default, so the result can be
        // null.
        return preferenceRepositoryLazy.value.preferences?.motorbike?.vehicleId ?: PreferencesHelper.getInstance(context).getSelectedMotorbikeKey(null)
    }

    @JvmStatic
    @JvmOverloads
    fun getSelectedWalkSpeedKey(context: Context): String {
        // The speed type's name is lowercased, so a type named FAST yields "fast". Any null in the
        // chain falls back to the local key, which defaults to "normal".
        return preferenceRepositoryLazy.value.preferences?.pedestrian?.speedType?.name?.lowercase() ?: PreferencesHelper.getInstance(context).getSelectedWalkSpeedKey(DEFAULT_SPEED)
    }

    @JvmStatic
    @JvmOverloads
    fun getSelectedBikeSpeedKey(context: Context): String {
        return preferenceRepositoryLazy.value.preferences?.bike?.speedType?.name?.lowercase() ?: PreferencesHelper.getInstance(context).getSelectedBikeSpeedKey(DEFAULT_SPEED)
    }

    @JvmStatic
    @JvmOverloads
    fun getSelectedTrottinetteSpeedKey(context: Context) : String {
        // Same lowercasing rule as the walk and bike speeds, read from the scooter preferences,
        // with the local trottinette value as fallback.
        return preferenceRepositoryLazy.value.preferences?.scooter?.speedType?.name?.lowercase() ?: PreferencesHelper.getInstance(context).getSelectedTrottinette(DEFAULT_SPEED)
    }

    @JvmStatic
    @JvmOverloads
    fun getSelectedCarKey(context: Context): String? {
        // Same fallback order as the motorbike key: the account vehicleId first, then the local
        // value with a null default.
        return preferenceRepositoryLazy.value.preferences?.car?.vehicleId ?: PreferencesHelper.getInstance(context).getSelectedCarKey(null)
    }

    @JvmStatic
    fun getSelectedModeKey(context : Context, refTransportModeHolder: MultiPathTransportModesHolder) : TransportModeStoreJson {
        // Only for a logged-in user is the favorite mode applied to the holder first. The context
        // is not read, and otherwise the holder's current selection is returned unchanged.
        if (authenticationServiceLazy.value.authenticationState.isLoggedIn) {
            getSelectedModeKey(refTransportModeHolder)
        }
        return refTransportModeHolder.selectedTransportMode
    }

    @JvmStatic
    fun isPersonalBikeFiltered(context: Context): Boolean {
        // Owning a bike means it is not filtered: own=true gives false and own=false gives true. A
        // null own falls back to the local flag.
        return preferenceRepositoryLazy.value.preferences?.bike?.own?.not() ?: PreferencesHelper.getInstance(context).isPersonalBikeFiltered()
    }

    @JvmStatic
    fun isPersonalMotorbikeFiltered(context: Context): Boolean {
        // Same inversion of ownership as the bike filter, read from the motorbike preferences.
        return preferenceRepositoryLazy.value.preferences?.motorbike?.own?.not() ?: PreferencesHelper.getInstance(context).isPersonalMotorbikeFiltered
    }

    @JvmStatic
    fun isPersonalTrottinetteFiltered(context: Context) : Boolean {
        return preferenceRepositoryLazy.value.preferences?.scooter?.own?.not() ?: PreferencesHelper.getInstance(context).isPersonalTrottinetteFiltered
    }

    @JvmStatic
    fun reInitMultiPathOptions(context: Context) {
        // Writes the reset values locally in one chained edit finished by commit. Vehicle and fuel
        // keys become null, consumptions 0.0 and flags false. Account preferences are not changed
        // here.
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

        // Reset journey options choices
        InventoryStoreJsonHelper.getInstance().reInitMultiPathOptions()
    }

    /**
     * Each getter runs once, in argument order, with the same account-then-local fallback. The
     * holder returned is whatever the last setter in the chain returns.
     */
    fun fillMultiPathParamsBuilder(context: Context, paramsHolder: MultiPathParamsHolder): MultiPathParamsHolder {
        return paramsHolder
            .setCarPreferences(
                getSelectedCarKey(context),
                getCarFuelTypeId(context),
                getCarConsumption(context))
            .setMotorbikePreferences(
                getSelectedMotorbikeKey(context),
                getMotorbikeFuelTypeId(context),
                getMotorbikeConsumption(context),
                isPersonalMotorbikeFiltered(context))
            .setBikePreferences(
                getSelectedBikeSpeedKey(context),
                isPersonalBikeFiltered(context)
            )
            .setWalkPreferences(getSelectedWalkSpeedKey(context))
            .setTrottinettePreferences(
                getSelectedTrottinetteSpeedKey(context),
                isPersonalTrottinetteFiltered(context))
    }

    // Providers to skip for the vehicles the user owns
    val skippedProviders: List<String> get() {
        // Built fresh on each access, in the fixed order motorbike, bike, trottinette. A null own
        // counts as not owned, so owning a motorbike and a scooter yields ["motorbike",
        // "trottinette"].
        val skippedProviders = ArrayList<String>()

        val ownMotorbike = preferenceRepositoryLazy.value.preferences?.motorbike?.own ?: false
        val ownBike = preferenceRepositoryLazy.value.preferences?.bike?.own ?: false
        val ownScooter = preferenceRepositoryLazy.value.preferences?.scooter?.own ?: false

        if (ownMotorbike) skippedProviders.add("motorbike")
        if (ownBike) skippedProviders.add("bike")
        if (ownScooter) skippedProviders.add("trottinette")
        return skippedProviders
    }

    /**
     * Uses the account fuelTypeId first, otherwise the local car fuel key with a null default.
     */
    private fun getCarFuelTypeId(
        context: Context
    ) = preferenceRepositoryLazy.value.preferences?.car?.fuelTypeId ?: PreferencesHelper.getInstance(context).getSelectedCarFuelKey(null)

    private fun getCarConsumption(context: Context): Double {
        return preferenceRepositoryLazy.value.preferences?.car?.fuelConsumption?.toString()?.toDouble()
            ?: PreferencesHelper.getInstance(context).selectedCarConsumption
    }

    private fun getMotorbikeFuelTypeId(
        context: Context
    ) = preferenceRepositoryLazy.value.preferences?.motorbike?.fuelTypeId ?: PreferencesHelper.getInstance(context).getSelectedMotorbikeFuelKey(null)

    /**
     * Same text round trip and fallback as the car consumption, applied to the motorbike
     * preferences.
     */
    private fun getMotorbikeConsumption(context: Context): Double {
        return preferenceRepositoryLazy.value.preferences?.motorbike?.fuelConsumption?.toString()?.toDouble()
            ?:  PreferencesHelper.getInstance(context).selectedMotorbikeConsumption
    }

    @JvmStatic
    @JvmOverloads
    fun getSelectedModeKey(refTransportModeHolder: MultiPathTransportModesHolder): TransportModeStoreJson {
        // favoriteMode is null whenever preferences are missing and is passed straight to
        // setModeWithId. The holder's selection after that call is what gets returned.
        refTransportModeHolder.setModeWithId(preferenceRepositoryLazy.value.preferences?.favoriteMode)
        return refTransportModeHolder.selectedTransportMode
    }

    @JvmStatic
    fun fillMultiPathParamsBuilder(
        context: Context,
        builder: GetMultiPathRequest.Params.Builder
    ) : GetMultiPathRequest.Params.Builder {
        // Sets the same values as the holder overload, but as flat fields on the request builder,
        // changing it in place. The three personal filters are set last.
        builder
            .setCarType(getSelectedCarKey(context))
            .setCarFuelType(getCarFuelTypeId(context))
            .setCarConsumption(getCarConsumption(context))
            .setMotorbikeType(getSelectedMotorbikeKey(context))
            .setMotorbikeFuelType(getMotorbikeFuelTypeId(context))
            .setMotorbikeConsumption(getMotorbikeConsumption(context))
            .setWalkSpeed(getSelectedWalkSpeedKey(context))
            .setBikeSpeed(getSelectedBikeSpeedKey(context))
            .setTrottinetteSpeed(getSelectedTrottinetteSpeedKey(context))
            .setPersonalBikeFiltered(isPersonalBikeFiltered(context))
            .setPersonalMotorbikeFiltered(isPersonalMotorbikeFiltered(context))
            .setPersonalTrottinetteFiltered(isPersonalTrottinetteFiltered(context))
        // The same builder instance is returned so callers can keep chaining.
        return builder
    }
}
