/*
 * Keeps one app menu in process memory and loads it over the network on demand. getMenu answers
 * from the cached menu when there is one. Otherwise it starts a request, whose result arrives on
 * the main thread, fills the cache and reaches the listener. An app's asset URLs come from its
 * density-specific fields.
 */
package com.calvevel.app.pages.categoriesmenu.data

import com.calvevel.services.loadRequest
import com.calvevel.utils.Logger
import com.calvevel.utils.CalvevelDensity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

object AppMenuHelper {

    @JvmStatic
    var appMenu: AppMenu? = null
    private var disposable: Disposable? = null

    @JvmStatic
    fun fetchMenu() {
        getAppMenuFromNetwork()
    }

    private fun getAppMenuFromNetwork(listener: AppMenuListener? = null) {
        var own: Disposable? = null
        own = loadRequest(AppMenuRequest()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            appMenu = it
            listener?.result(appMenu)
            own?.dispose()
        }, {
            Logger.e(it)
            listener?.result(appMenu)
            own?.dispose()
        })
        disposable = own
    }

    @JvmStatic
    fun getBannerUrl(app: App): String = CalvevelDensity.getPoiAssetUrlFromDensity(app.mobBanner)

    @JvmStatic
    fun getRoundImageUrl(app: App): String = CalvevelDensity.getPoiAssetUrlFromDensity(app.mobRoundImage)

    @JvmStatic
    fun getIconUrl(app: App): String = CalvevelDensity.getPoiAssetUrlFromDensity(app.mobMenuIcon)

    @JvmStatic
    fun getMenu(listener: AppMenuListener) {
        // Repeated calls before the first reply each start their own request, and disposable keeps
        // only the last one.
        appMenu?.also { listener.result(it) } ?: getAppMenuFromNetwork(listener)
    }

    @JvmStatic
    fun hasAppMenu() = appMenu != null

    interface AppMenuListener {
        fun result(appMenu: AppMenu?)
    }
}
