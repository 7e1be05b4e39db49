/*
 * Delivers the finished road book, with any elevation already attached, to its listener and then
 * clears the manager's tracked subscription.
 */
package com.calvevel.services

import com.calvevel.webservices.resource.model.dao.roadbook.RoadBook
import io.reactivex.functions.Consumer

class RoadBookSuccessConsumer(
        private val listener: RequestListener<RoadBook>
) : Consumer<RoadBook> {

    override fun accept(book: RoadBook) {
        listener.onRequestSuccess(book)
        RoadBookDownloadManager.cancelRequest()
    }
}
