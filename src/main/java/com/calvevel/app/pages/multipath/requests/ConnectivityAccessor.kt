/*
 * Wraps the connectivity check around a held Context, and isConnected is re-evaluated on every
 * read rather than cached.
 */
package com.calvevel.app.pages.multipath.requests

import android.content.Context
import com.calvevel.utils.ConnectivityUtil

class ConnectivityAccessor(private val context: Context) {
    val isConnected: Boolean get() = ConnectivityUtil.isConnected(context)
}
