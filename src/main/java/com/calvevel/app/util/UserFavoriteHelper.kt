/*
 * Turns a saved favorite into a map location, either by running an address search or by fetching a
 * point of interest by id, and reports the outcome through success and failure callbacks. A POI
 * fetched by id is compared with the favorite's stored address and label. When they differ, the
 * favorite is rewritten through the auth view model, and the caller's callback is held until that
 * update reports success or error. The favorite repository is resolved on first use from the
 * shared authentication wrapper and is read only to check the saved favorites before such an
 * update.
 */
package com.calvevel.app.util

import android.app.Application
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.calvevel.account.model.AuthenticationConfiguration
import com.calvevel.account.model.Favorite
import com.calvevel.account.model.UserDataConfiguration
import com.calvevel.account.repository.alert.IAlertRepository
import com.calvevel.account.repository.favorite.IFavoriteRepository
import com.calvevel.account.repository.preference.IPreferenceRepository
import com.calvevel.account.repository.user.IUserRepository
import com.calvevel.account.service.AuthenticationService
import com.calvevel.account.service.UserDataService
import com.calvevel.app.R
import com.calvevel.app.common.search.searchhandler.OnRequestSuccessHolder
import com.calvevel.app.common.search.searchhandler.SearchCallback
import com.calvevel.app.common.search.searchhandler.SearchManager
import com.calvevel.app.map.MapData
import com.calvevel.app.useraccount.AuthViewModel
import com.calvevel.app.useraccount.AuthenticationServicesUglyWrapper
import com.calvevel.app.useraccount.data.AccountCustomizationPreferencesDataSource
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.app.useraccount.data.State
import com.calvevel.services.CalvevelDownloadManager
import com.calvevel.services.RequestListener
import com.calvevel.services.requests.GetPoiFromGeoEntityRequest
import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.json.Suggestion
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.store.LocationStore
import kotlin.reflect.KClass

@Deprecated("Consider to  use the inject version of this class")
object UserFavoriteHelper : IUserFavoriteHelper {

    // Resolves the favorite repository from the services held by the wrapper
    private val favoriteRepositoryLazy = lazy {
        val wrapper = AuthenticationServicesUglyWrapper
        // The requested type is fixed to IFavoriteRepository::class, so the when below matches the
        // IFavoriteRepository branch and returns wrapper.favoriteRepository without a cast.
        val requestedType: KClass<*> = IFavoriteRepository::class
        when (requestedType) {
            AuthenticationService::class -> wrapper.authenticationService as IFavoriteRepository
            UserDataService::class -> wrapper.userDataService as IFavoriteRepository
            AuthenticationConfiguration::class -> wrapper.authConfiguration as IFavoriteRepository
            UserDataConfiguration::class -> wrapper.userConfiguration as IFavoriteRepository
            IUserRepository::class -> wrapper.userRepository as IFavoriteRepository
            IFavoriteRepository::class -> wrapper.favoriteRepository
            IAlertRepository::class -> wrapper.alertRepository as IFavoriteRepository
            IPreferenceRepository::class -> wrapper.preferencesRepository as IFavoriteRepository
            AccountCustomizationPreferencesDataSource::class -> wrapper.account as IFavoriteRepository
            else -> throw IllegalStateException(
                "Unable to inject the following type : ${IFavoriteRepository::class.java.simpleName}"
            )
        }
    }

    /**
     * Because of the lazy delegate, the wrapper is first read when favoriteRepository is accessed
     * inside checkAndUpdateFavoritePOI, so the wrapper's services must be set up before a POI
     * favorite needs updating.
     */
    private val favoriteRepository by favoriteRepositoryLazy

    /**
     * Always ends by passing the fetched location on, and writes the favorite only when the
     * fetched address is non-null and differs from the stored address or label. Example: with
     * stored address "A" and label "L", a fetch returning "A" and "L" completes at once, while a
     * fetch returning "B" triggers an update first.
     */
    private fun checkAndUpdateFavoritePOI(
        viewLifecycleOwner: LifecycleOwner,
        favorite: Favorite,
        currentLocation: CalvevelLocation,
        onComplete: (CalvevelLocation) -> Unit,
        authViewModel: AuthViewModel
    ) {
        val newAddress = ItineraryUtil.getAddress(currentLocation)
        val newLabel = currentLocation.label
        // Update the saved favorite when the POI's address or label has changed
        if (newAddress != null &&
            (favorite.address != newAddress || favorite.label != newLabel)
        ) {
            // A null list skips the run block and falls through to the completion at the end of
            // the method.
            val savedFavorites: List<Favorite>? = favoriteRepository.favorites

            savedFavorites?.run {
                // When containsOther returns false, nothing is written and the fetched location is
                // handed on unchanged.
                if (FavoriteUtil.containsOther(this, favorite)) {
                    val oldPOIFavoriteCandidate: Favorite? =
                        firstOrNull { it == favorite }

                    // Copies the stored favorite and replaces only its address and label, keeping
                    // its existing type.
                    val updatedFavorite =
                        FavoriteUtil.Builder(favorite)
                            .setAddress(newAddress)
                            .setLabel(newLabel)
                            .setType(favorite.type)
                            .build()

                    val result =
                        authViewModel.updateFavorite(updatedFavorite)

                    // Completion is handed to onFavoriteUpdateState, which fires onComplete only
                    // once the update reports success or error.
                    result.observe(
                        viewLifecycleOwner,
                        { onFavoriteUpdateState(onComplete, currentLocation, it) }
                    )
                    // Returning here stops the final onComplete from running before the update
                    // finishes, which would otherwise report the location twice.
                    return
                } else {
                    Logger.e("POI favorite not updated ! favorites does not contain `oldFavorite`")
                    onComplete(currentLocation)
                    return
                }
            }
        }
        // Reached when the fetched address is null, nothing has changed, or no favorites list is
        // available.
        onComplete(currentLocation)
    }

    /**
     * Chooses the lookup by poiId: a null or empty id leads to an address search, and any other id
     * leads to a fetch by id.
     */
    override fun searchDefaultFavorite(
        lifeCycleOwner: LifecycleOwner,
        favorite: Favorite,
        onSuccess: (CalvevelLocation) -> Unit,
        onFailure: () -> Unit,
        authViewModel: AuthViewModel
    ) {
        if (favorite.poiId.isNullOrEmpty()) {
            // Passing OTHER gives the suggestion an empty label and the favoritesOther search
            // type. The application context from the view model supplies the string resources.
            searchFavorite(
                authViewModel.getApplication<Application>(),
                favorite.address,
                CalvevelFavoriteType.OTHER,
                onSuccess,
                onFailure
            )
        } else {
            searchFavoritePOI(lifeCycleOwner, favorite, onSuccess, onFailure, authViewModel)
        }
    }

    override fun searchFavorite(
        context: Context,
        address: String,
        type: CalvevelFavoriteType,
        onSuccess: (CalvevelLocation) -> Unit,
        onFailure: () -> Unit
    ) {
        // Maps the favorite type to a display label and a suggestion type. HOME_PAGE reuses the
        // other label, while OTHER and any remaining type get an empty label.
        val (label: String, searchType: Suggestion.Type) =
            when (type) {
                CalvevelFavoriteType.HOME ->
                    context.getString(R.string.account_favorite_home_label) to
                        Suggestion.Type.favoritesHome
                CalvevelFavoriteType.WORK ->
                    context.getString(R.string.account_favorite_work_label) to
                        Suggestion.Type.favoritesWork
                CalvevelFavoriteType.HOME_PAGE ->
                    context.getString(R.string.account_favorite_other_label) to
                        Suggestion.Type.favoritesOther
                CalvevelFavoriteType.OTHER -> "" to Suggestion.Type.favoritesOther
                else -> "" to Suggestion.Type.favoritesOther
            }

        val suggestion = Suggestion(label, address, searchType)
        // The found location comes back through the callback below rather than as a return value.
        SearchManager
            .newBuilder(MapData.DEFAULT_MAP_DATA, true)
            .withSuggestion(suggestion, false, "places")
            .search(object : SearchCallback() {
                override fun onRequestSuccess(result: LocationStore) {
                    // onSuccess returns Unit, so let yields a non-null value and onFailure runs
                    // only when calvevelLocation is null.
                    OnRequestSuccessHolder(searchBuilder, result).calvevelLocation?.let {
                        onSuccess.invoke(it)
                    } ?: onFailure.invoke()
                }

                // Any search error is reported as a plain failure, and the throwable is dropped.
                override fun onRequestFailure(throwable: Throwable) {
                    onFailure.invoke()
                }
            })
    }

    private fun searchFavoritePOI(
        viewLifecycleOwner: LifecycleOwner,
        favorite: Favorite,
        onSuccess: (CalvevelLocation) -> Unit,
        onFailure: () -> Unit,
        viewModel: AuthViewModel
    ) {
        // A null poiId calls neither callback. searchDefaultFavorite only routes here with a
        // non-empty id.
        favorite.poiId?.run {
            CalvevelDownloadManager.getPoiById(
                GetPoiFromGeoEntityRequest.Params(this),
                object : RequestListener<CalvevelLocation> {
                    override fun onRequestFailure(throwable: Throwable) {
                        onFailure.invoke()
                    }

                    // A fetched location passes through the change check before reaching
                    // onSuccess, so onSuccess may wait for a favorite update to finish.
                    override fun onRequestSuccess(result: CalvevelLocation) {
                        checkAndUpdateFavoritePOI(
                            viewLifecycleOwner,
                            favorite,
                            result,
                            onSuccess,
                            viewModel
                        )
                    }
                }
            )
        }
    }

    /**
     * Success and error both complete with the fetched location, so a failed save does not block
     * the caller. Any other state is ignored, so completion waits until success or error arrives.
     */
    internal fun onFavoriteUpdateState(
        onComplete: (CalvevelLocation) -> Unit,
        currentLocation: CalvevelLocation,
        state: State<*>
    ) {
        when (state) {
            is State.Success<*> -> {
                Logger.i("POI favorite updated")
                onComplete(currentLocation)
            }
            is State.Error<*> -> {
                Logger.e("POI favorite not updated ! ${state.exception}")
                onComplete(currentLocation)
            }
            else -> Unit
        }
    }
}
