package com.calvevel.calvevel_navigation_log.logs

import android.content.Context
import android.location.Location
import com.calvevel.calvevel_navigation_log.RequestDump

/**
 * Release stub: every operation throws [NotImplementedError].
 */
class NavigationLogManager(context: Context, isForTest: Boolean) : INavigationLogManager {

    /**
     * Throws at once and keeps no state, so no later call can see this location.
     */
    override fun onLocationSnapped(location: Location?) {
        TODO("Doesn't implement, to be sure that this library is not used in release mode")
    }

    override fun setEnableWrite(enableWrite: Boolean) {
        TODO("Doesn't implement, to be sure that this library is not used in release mode")
    }

    override fun onNewInstruction(lastSpokenInstruction: String?) {
        TODO("Doesn't implement, to be sure that this library is not used in release mode")
    }

    /**
     * Neither RequestDump is read or stored, and the call throws before firstLocation is used.
     */
    override fun onNavigationStart(
        transport: RequestDump?,
        route: RequestDump?,
        userAgent: String?, firstLocation: Location
    ) {
        TODO("Doesn't implement, to be sure that this library is not used in release mode")
    }

    override fun onNavigationEnd(callback: Runnable?) {
        TODO("Doesn't implement, to be sure that this library is not used in release mode")
    }

    override fun destroy() {
        TODO("Doesn't implement, to be sure that this library is not used in release mode")
    }

    override fun clear() {
        TODO("Doesn't implement, to be sure that this library is not used in release mode")
    }

    /**
     * The listener is never called, neither onLogsFileCreated nor onLogsFileNotCreated, because
     * the method throws first.
     */
    override fun dumpAllLogs(context: Context, listener: LogsFileCreationListener?) {
        TODO("Doesn't implement, to be sure that this library is not used in release mode")
    }

    override fun addEvent(description: String?) {
        TODO("Doesn't implement, to be sure that this library is not used in release mode")
    }

    override fun dumpLogs(): String? {
        TODO("Doesn't implement, to be sure that this library is not used in release mode")
    }

    override fun getNextLocation(timestamp: Long): Location? {
        TODO("Doesn't implement, to be sure that this library is not used in release mode")
    }


    override fun getCurrentLocation(timestamp: Long): Location? {
        TODO("Doesn't implement, to be sure that this library is not used in release mode")
    }

    override fun getCurrentRequestResponse(timestamp: Long): String? {
        TODO("Doesn't implement, to be sure that this library is not used in release mode")
    }


    override fun onLocationChanged(location: Location?) {
        TODO("Doesn't implement, to be sure that this library is not used in release mode")
    }


    /**
     * No uid is returned, not even 0; a caller expecting an id to pass to onGpsRequestResult gets
     * an exception instead.
     */
    override fun onGPSRequest(url: String?, httpMethod: String?, requestBody: String?): Long {
        TODO("Doesn't implement, to be sure that this library is not used in release mode")
    }

    override fun onGpsRequestResult(requestId: Long, response: String?, statusCode: Float) {
        TODO("Doesn't implement, to be sure that this library is not used in release mode")
    }


    override fun onRerouteRequest(url: String?, httpMethod: String?, requestBody: String?): Long {
        TODO("Doesn't implement, to be sure that this library is not used in release mode")
    }


    override fun onRerouteRequestResult(requestId: Long, response: String?, statusCode: Float) {
        TODO("Doesn't implement, to be sure that this library is not used in release mode")
    }

    companion object {
        /**
         * Return instance if exist.
         *
         * @return instance if exist. Null else.
         */
        var instance: NavigationLogManager? = null
            /**
             * The setter is private and no code in this class assigns it, so instance keeps its
             * initial null.
             */
            private set

        /**
         * No log manager is provided here.
         *
         * @param context: context
         * @return always null.
         */
        @JvmOverloads
        fun getInstanceOrNull(context: Context): INavigationLogManager? {
            // Returns null whatever context is passed; the argument is not read.
            return null
        }

        /**
         * forceClear has an empty body: it throws nothing and changes no state, unlike the
         * overrides above.
         */
        @JvmOverloads
        fun forceClear() {
        }
}
}
