/*
 * Binds a Context once, so callers can start a my-position search without passing a context each
 * time.
 */
package com.calvevel.app.pages.multipath.requests

import android.content.Context
import com.calvevel.app.common.search.searchhandler.SearchMyPositionHelper

/**
 * Wraps the static access to SearchMyPositionHelper.
 */
class SearchMyPositionAccessor(private val context: Context) {

    /**
     * Passes the stored context and the nullable listener on unchanged.
     */
    fun searchWithMyPosition(listener: SearchMyPositionHelper.OnSearchMyPositionListener?) {
        SearchMyPositionHelper.searchWithMyPosition(context, listener)
    }
}
