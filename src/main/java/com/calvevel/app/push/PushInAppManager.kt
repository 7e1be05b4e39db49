/*
 * Holds one shared instance that remembers the current screen name, reports it to AirShipHelper
 * for screen tracking, and pauses or resumes in-app display. Each public action does nothing until
 * getInstance has stored an application context that the weak reference still holds.
 * setContextView records the name and reports it, and lockInAppDisplay(false) reports the recorded
 * name again after resuming.
 */
package com.calvevel.app.push

import android.content.Context
import com.calvevel.app.util.airship.AirShipHelper
import java.lang.ref.WeakReference

class PushInAppManager {
    /**
     * Last name accepted by setContextView; null until one is set, in which case unlocking reports
     * nothing.
     */
    private var currentContextView: String? = null
    private var contextReference: WeakReference<Context>? = null

    private fun trackCurrentScreen(context: Context) {
        currentContextView?.let {
            AirShipHelper.trackScreen(it)
        }
    }

    /**
     * Passing true pauses display; passing false resumes it and re-sends the last screen name.
     */
    fun lockInAppDisplay(lock: Boolean) {
        contextReference?.get()?.let {
            AirShipHelper.setPaused(lock)
            if (!lock) {
                trackCurrentScreen(it)
            }
        }
    }

    /**
     * Shown traffic selects the traffic home page name; otherwise the plain home page name is
     * used.
     */
    fun onTrafficModeChanged(isTrafficShown: Boolean) {
        when {
            isTrafficShown -> setContextView(PUSH_IN_APP_PLACE_WITH_TRAFFIC_VIEW)
            else           -> setContextView(PUSH_IN_APP_PLACE_VIEW)
        }
    }

    fun setContextView(contextViewName: String) {
        // The name is neither stored nor sent while the context reference is missing or cleared.
        contextReference?.get()?.let {
            currentContextView = contextViewName
            AirShipHelper.trackScreen(contextViewName)
        }
    }

    fun setUnknownContextView() {
        setContextView(PUSH_IN_APP_UNKNOWN_VIEW)
    }

    companion object {
        const val PUSH_IN_APP_LATERAL_MENU = "EspacePersoAndroid"
        const val PUSH_IN_APP_UNKNOWN_VIEW = "UnknownViewAndroid"
        const val PUSH_IN_APP_CATEGORIES_MENU_VIEW = "HexaMenuAndroid"
        const val PUSH_IN_APP_PLACE_WITH_TRAFFIC_VIEW = "HomePageTrafficAndroid"
        const val PUSH_IN_APP_PLACE_VIEW = "HomePageAndroid"
        const val PUSH_IN_APP_ROUTES_SUMMARY_VIEW = "RouteSummaryAndroid"
        const val PUSH_IN_APP_ROADBOOK_VIEW = "RouteListAndroid"
        const val ROUTE_FORM_VIEW = "RouteFormAndroid"
        const val PUSH_IN_APP_POI_PAGE_VIEW = "PagePOIAndroid"
        const val NAV_MII_VIEW = "NavMiiAndroid"

        private var instance: PushInAppManager? = null

        // Double-checked creation of the shared instance
        private fun obtainInstance(): PushInAppManager {
            // The outer check skips locking once the instance exists; the inner one stops two
            // threads that both saw null from each creating one.
            if (instance == null) {
                synchronized(PushInAppManager::class.java) {
                    if (instance == null) {
                        instance = PushInAppManager()
                    }
                }
            }
            return instance!!
        }

        @JvmStatic
        fun getInstance(context: Context): PushInAppManager {
            // The application context is stored, so the weak reference never points at a
            // shorter-lived context passed by the caller.
            val applicationContext = context.applicationContext
            val result = obtainInstance()
            synchronized(PushInAppManager::class.java) {
                // Identity comparison: the reference is replaced only when it was cleared or holds
                // a different context.
                if (result.contextReference?.get() !== applicationContext)
                    result.contextReference = WeakReference(applicationContext)
            }
            return result
        }
    }
}
