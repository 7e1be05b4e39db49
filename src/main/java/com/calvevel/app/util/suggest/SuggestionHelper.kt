/*
 * Builds the stream of suggestions for a search field. getSuggestions picks one of two paths. With
 * no text it gathers defaults: my location, favorites, stored history, an empty server slot and,
 * when enabled, starred contacts. With text it filters the same local sources, adds matching
 * contacts and appends a server request. Each source is wrapped in a SuggestionHolder tagged with
 * a SuggestionType constant, and all are merged into one Observable, so subscribers get one holder
 * per source and tell them apart by type.
 */
package com.calvevel.app.util.suggest

import android.content.Context
import androidx.annotation.IntDef
import com.calvevel.account.model.Favorite
import com.calvevel.account.utils.extension.home
import com.calvevel.account.utils.extension.others
import com.calvevel.account.utils.extension.work
import com.calvevel.app.R
import com.calvevel.app.database.CalvevelProviderHelper
import com.calvevel.app.useraccount.AuthenticationServicesUglyWrapper
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.app.util.ContactHelper
import com.calvevel.services.CalvevelDownloadManager
import com.calvevel.services.requests.SuggestionsRequest
import com.calvevel.utils.TextFormatUtil
import com.calvevel.utils.ToggleFeatureHelper
import com.calvevel.webservices.resource.json.Suggestion
import com.calvevel.webservices.resource.store.SuggestionStore
import io.reactivex.Observable

object SuggestionHelper {

    /**
     * Cached my-location text. getMyLocationLabelText fills it from resources on first use and
     * reuses it afterwards; being public, it can also be set from outside.
     */
    var myLocationLabel: String? = null

    /**
     * Restricts a SuggestionHolder's Int tag to the constants below.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(NONE, GEOLOCATION, FAVORITES, HISTORY, SUGGEST, CONTACT)
    annotation class SuggestionType

    /**
     * NONE is the default tag of SuggestionHolder's secondary constructor; the others mark which
     * source a holder came from.
     */
    const val NONE = 0
    const val GEOLOCATION = 1
    const val FAVORITES = 2
    const val HISTORY = 3
    const val SUGGEST = 4
    const val CONTACT = 5


    /**
     * A null or empty text yields the default lists and anything else the text-matching lists.
     * With mergeDelayError, an error from any source is held back until the other sources have
     * finished.
     */
    @JvmStatic
    fun getSuggestions(context: Context, text: String?, boundingBox: String,
                       origin: SuggestionOrigin, editingFavorite: CalvevelFavoriteType,
                       fromMicro: Boolean): Observable<SuggestionHolder> {
        if (text.isNullOrEmpty()) {
            return getDefaultSuggestions(context, origin, editingFavorite)
        }
        return getTextSuggestions(context, text, boundingBox, origin, editingFavorite, fromMicro)
    }

    private fun getDefaultSuggestions(context: Context, origin: SuggestionOrigin,
                                      editingFavorite: CalvevelFavoriteType): Observable<SuggestionHolder> {
        val geolocationSuggestion = getMyLocationSuggestion(context)
        val favorites = getFavoriteSuggestions(context, origin, editingFavorite)
        // The flag passed to the history lookup is true only for the PLACE and ON_MY_ROUTE
        // origins.
        val suggestions = CalvevelProviderHelper.getAllSuggestionsList(context, origin == SuggestionOrigin.PLACE || origin == SuggestionOrigin.ON_MY_ROUTE)
        // The SUGGEST holder is empty here, so no server request is made without text, yet a
        // SUGGEST holder is still emitted.
        val defaultSuggestionList = arrayListOf(
                Observable.just(SuggestionHolder(GEOLOCATION, geolocationSuggestion)),
                Observable.just(SuggestionHolder(FAVORITES, favorites)),
                Observable.just(SuggestionHolder(HISTORY, suggestions)),
                Observable.just(SuggestionHolder(SUGGEST))
        )

        // Starred contacts need both the feature toggle and contact access; the text path checks
        // only access.
        if (ToggleFeatureHelper.isContactStarredSuggested(context) && ContactHelper.isAccessContactAllowed(context)) {
            val starredSuggestionList = ContactHelper.getAllStarredContact(context)
            defaultSuggestionList.add(Observable.just(SuggestionHolder(CONTACT, starredSuggestionList)))
        }

        // Every source here is Observable.just, so the holders are emitted synchronously on
        // subscription, in list order.
        return Observable.mergeDelayError(defaultSuggestionList)
    }

    private fun getMyLocationSuggestion(context: Context): Suggestion {
        return Suggestion(getMyLocationLabelText(context), null, Suggestion.Type.myLocation)
    }

    /**
     * The !! cannot fail because the field is assigned just above when null. Later calls return
     * the cached text whatever Context they pass.
     */
    private fun getMyLocationLabelText(context: Context): String {
        if (myLocationLabel == null) {
            myLocationLabel = context.getString(R.string.my_location)
        }

        return myLocationLabel!!
    }

    /**
     * Returns an empty list while HOME or WORK is being edited; otherwise exactly two entries,
     * home then work. A missing favorite or a null or empty address gives the Empty type with a
     * placeholder: a home address of "" becomes favoritesEmptyHome with the
     * account_favorite_home_detail text as its address.
     */
    private fun buildHomeAndWorkSuggestions(favorites: List<Favorite>?, context: Context, editingFavorite: CalvevelFavoriteType): List<Suggestion> {
        val finalList = arrayListOf<Suggestion>()

        if (editingFavorite != CalvevelFavoriteType.HOME && editingFavorite != CalvevelFavoriteType.WORK) {
            val home = favorites?.home

            val favHomeAddress = home?.address
            var type = Suggestion.Type.favoritesHome
            val homeAddress = if (favHomeAddress == null || favHomeAddress.isEmpty()) {
                type = Suggestion.Type.favoritesEmptyHome
                context.getString(R.string.account_favorite_home_detail)
            } else {
                favHomeAddress
            }
            val enterHome = Suggestion(context.getString(R.string.account_favorite_home_label), homeAddress, type)
            finalList.add(enterHome)

            val work = favorites?.work

            val favWorkAddress = work?.address
            var workType = Suggestion.Type.favoritesWork
            val workAddress = if (favWorkAddress == null || favWorkAddress.isEmpty()) {
                workType = Suggestion.Type.favoritesEmptyWork
                context.getString(R.string.account_favorite_work_detail)
            } else {
                favWorkAddress
            }

            val enterWork = Suggestion(context.getString(R.string.account_favorite_work_label), workAddress, workType)
            finalList.add(enterWork)
        }

        return finalList
    }

    /**
     * Home and work come first unless the origin is FAVORITES; the other favorites follow in
     * reversed stored order.
     */
    private fun getFavoriteSuggestions(context: Context, origin: SuggestionOrigin, editingFavorite: CalvevelFavoriteType): List<Suggestion> {

        val finalList = arrayListOf<Suggestion>()

        val favorites = AuthenticationServicesUglyWrapper.favoriteRepository.favorites
        if (origin != SuggestionOrigin.FAVORITES) {
            finalList.addAll(buildHomeAndWorkSuggestions(favorites, context, editingFavorite))
        }

        if (favorites != null) {
            favorites.others
                    .asReversed()
                    .forEach { favorite ->
                        val suggestion = Suggestion(favorite.label, favorite.address, Suggestion.Type.favoritesOther)
                        // A favorite equal to one already listed, including the home and work
                        // entries, is added only once.
                        if (!finalList.contains(suggestion)) finalList.add(suggestion)
                    }
        }

        return finalList
    }

    /**
     * Text-mode counterpart of getFavoriteSuggestions. Each favorite is matched on its label, a
     * space and its address, so part of the label alone can match. Origin is not consulted, and
     * duplicates are not removed.
     */
    private fun getMatchingFavoriteSuggestions(context: Context, text: String, editingFavorite: CalvevelFavoriteType): List<Suggestion> {
        val resultList = ArrayList<Suggestion>()

        val favorites = AuthenticationServicesUglyWrapper.favoriteRepository.favorites
        if (favorites != null) {
            if (editingFavorite != CalvevelFavoriteType.HOME && editingFavorite != CalvevelFavoriteType.WORK) {
                favorites.home?.let {
                    val label = context.getString(R.string.account_favorite_home_label)
                    val title = "$label ${it.address}"
                    if (TextFormatUtil.isContained(title, text)) {
                        addMatchingSuggestion(resultList, text, label, it.address, Suggestion.Type.favoritesHome)
                    }
                }

                favorites.work?.let {
                    val label = context.getString(R.string.account_favorite_work_label)
                    val title = "$label ${it.address}"
                    if (TextFormatUtil.isContained(title, text)) {
                        addMatchingSuggestion(resultList, text, label, it.address, Suggestion.Type.favoritesWork)
                    }
                }
            }

            favorites.others
                    .asReversed()
                    .forEach { item ->
                        val title = "${item.label} ${item.address}"
                        if (TextFormatUtil.isContained(title, text)) {
                            addMatchingSuggestion(resultList, text, item.label
                                    ?: "", item.address, Suggestion.Type.favoritesOther)
                        }
                    }
        }
        return resultList
    }

    /**
     * Italicises the matched text in both label and address; callers ignore the returned Boolean.
     */
    private fun addMatchingSuggestion(list: MutableList<Suggestion>, text: String, label: String, address: String, type: Suggestion.Type): Boolean {
        return list.add(Suggestion(TextFormatUtil.addItalicToMatchedText(label, text), TextFormatUtil.addItalicToMatchedText(address, text), type))
    }

    /**
     * The local matches are computed directly on the calling thread; the server request is added
     * last to the merge.
     */
    private fun getTextSuggestions(context: Context, text: String, boundingBox: String,
                                   origin: SuggestionOrigin, editingFavorite: CalvevelFavoriteType,
                                   fromMicro: Boolean): Observable<SuggestionHolder> {

        // This is null when the label does not contain the text. The SuggestionHolder constructor
        // then turns it into an empty list, so a GEOLOCATION holder is still emitted.
        val myLocationMatch = getMyLocationMatch(context, text)
        val favoriteMatches = getMatchingFavoriteSuggestions(context, text, editingFavorite)
        val localMatches = CalvevelProviderHelper.getSearchMatchAddressAndName(context, text, origin == SuggestionOrigin.PLACE || origin == SuggestionOrigin.ON_MY_ROUTE)

        val searchSuggestions = arrayListOf(
                Observable.just(SuggestionHolder(GEOLOCATION, myLocationMatch)),
                Observable.just(SuggestionHolder(FAVORITES, favoriteMatches)),
                Observable.just(SuggestionHolder(HISTORY, localMatches))
        )

        if (ContactHelper.isAccessContactAllowed(context)) {
            val contactMatches = ContactHelper.getAllContact(context, text)
            searchSuggestions.add(Observable.just(SuggestionHolder(CONTACT, contactMatches)))
        }

        // A failed server request reports its error only after the local holders have been
        // emitted.
        searchSuggestions.add(requestSuggestions(boundingBox, text, origin, fromMicro).map { SuggestionHolder(SUGGEST, it.suggestionList) })
        return Observable.mergeDelayError(searchSuggestions)
    }

    private fun requestSuggestions(boundingBox: String, query: String,
                                   origin: SuggestionOrigin?,
                                   fromMicro: Boolean): Observable<SuggestionStore> {

        // ITINERARY and FAVORITES ask for places and PLACE for all; CATEGORIES_MENU, ON_MY_ROUTE
        // and null send no filter.
        val filter =  when (origin) {
            SuggestionOrigin.ITINERARY,
            SuggestionOrigin.FAVORITES -> SuggestionsRequest.Params.Filter.places
            SuggestionOrigin.PLACE -> SuggestionsRequest.Params.Filter.all
            else -> null
        }
        return CalvevelDownloadManager.getSuggestions(SuggestionsRequest.Params(query, filter, boundingBox, fromMicro))
    }

    private fun getMyLocationMatch(context: Context, text: String): Suggestion? {
        val myLocationLabelText = getMyLocationLabelText(context)

        return if (text.isNotEmpty() && TextFormatUtil.isContained(myLocationLabelText, text)) {
            val italicLabel = TextFormatUtil.addItalicToMatchedText(myLocationLabelText, text)
            Suggestion(italicLabel, null, Suggestion.Type.myLocation)
        } else {
            null
        }
    }

}
