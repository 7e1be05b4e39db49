/*
 * Gives the suggestions to its listener, then clears the manager's tracked request so the next
 * getSuggestions call starts without a pending subscription.
 */
package com.calvevel.services

import com.calvevel.webservices.resource.store.SuggestionStore
import io.reactivex.functions.Consumer

class SuggestionSuccessConsumer(
        private val listener: RequestListener<SuggestionStore>
) : Consumer<SuggestionStore> {

    override fun accept(store: SuggestionStore) {
        listener.onRequestSuccess(store)
        SuggestionDownloadManager.cancelRequest()
    }
}
