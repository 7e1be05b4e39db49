/*
 * Fetches suggestions either as a main-thread Observable or through a callback, keeping only the
 * latest callback request in the inherited disposable field; the consumers clear that field when a
 * result or error arrives.
 */
package com.calvevel.services

import com.calvevel.services.requests.SuggestionsRequest
import com.calvevel.webservices.resource.store.SuggestionStore
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object SuggestionDownloadManager : DownloadManager() {

    fun getSuggestions(params: SuggestionsRequest.Params): Observable<SuggestionStore> {
        return loadRequest(SuggestionsRequest(params)).observeOn(AndroidSchedulers.mainThread())
    }

    fun getSuggestions(params: SuggestionsRequest.Params, callback: RequestListener<SuggestionStore>) {
        // A new search cancels the one still pending, so an outdated request can no longer call
        // back.
        cancelRequest()

        disposable = getSuggestions(params)
                .subscribe(SuggestionSuccessConsumer(callback),
                        SuggestionFailureConsumer(callback))
    }

}
