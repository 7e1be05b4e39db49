package com.calvevel.calvevel_navigation_log.logs

import android.content.Context
import android.location.Location
import androidx.annotation.WorkerThread
import com.calvevel.calvevel_navigation_log.RequestDump

interface INavigationLogManager {
    fun setEnableWrite(enableWrite: Boolean)

    /**
     * Interface with state manager to dump right log.
     *
     * @param location A new position recorded.
     */
    fun onLocationSnapped(location: Location?)

    /**
     * Give to state manager the current instruction.
     *
     * @param lastSpokenInstruction instruction.
     */
    fun onNewInstruction(lastSpokenInstruction: String?)

    /**
     * Launch navigation recording.
     *
     * @param transport     request dump (transport mode must be given as string in param of this object).
     * @param route         request dump (transports must be defined and route geom mask to allow be decoded).
     * @param firstLocation latest position received before start navigation.
     */
    fun onNavigationStart(
        transport: RequestDump?, route: RequestDump?,
        userAgent: String?,
        firstLocation: Location
    )

    /**
     * Stop navigation recording.
     */
    fun onNavigationEnd(callback: Runnable?)

    /**
     * Will flush in a file and clear current state manager.
     */
    fun destroy()

    /**
     * Declared apart from destroy(), which is documented to flush to a file before clearing the
     * state manager.
     */
    fun clear()

    /**
     * Interface with state manager to dump all logs.
     * @param context A context (if first time, must be non null)
     * @param listener A listener to inform caller that the file was created
     */
    fun dumpAllLogs(context: Context, listener: LogsFileCreationListener?)

    /**
     * Add a specific log event
     * @param description info you want to had to requests
     */
    fun addEvent(description: String?)

    /**
     * Interface with state manager to dump logs.
     *
     * If request response is pending, log the request with null response.
     *
     */
    @WorkerThread
    fun dumpLogs(): String?

    /**
     * @param timestamp current timestamp
     * @return for a given location timestamp, get next location (a one with a timestamp which greater)
     */
    @WorkerThread
    fun getNextLocation(timestamp: Long): Location?

    /**
     * @param timestamp current timestamp
     * @return for a given location timestamp, get current location (same one)
     */
    @WorkerThread
    fun getCurrentLocation(timestamp: Long): Location?

    @WorkerThread
    fun getCurrentRequestResponse(timestamp: Long): String?

    /**
     * If the location changed (raw), log it.
     *
     * @param location location to save
     */
    fun onLocationChanged(location: Location?)

    /**
     * Add a GPS request in request dump list. (if log location is activated).
     *
     * @param url url of the request
     * @param httpMethod http method
     * @param requestBody body sent with request in format <code> key1=value1&key2=value2...</code>
     * @return <code>0</code> if log location is disabled or the uid of the request
     */
    fun onGPSRequest(url: String?, httpMethod: String?, requestBody: String?): Long

    /**
     * Add a GPS request response in request dump list. (if log location is activated) which match uid sent in param.
     *
     * @param requestId uid of the request
     * @param response  response received
     */
    fun onGpsRequestResult(requestId: Long, response: String?, statusCode: Float)

    /**
     * Add a reroute request in request dump list. (if log location is activated).
     *
     * @param url url of the request
     * @param httpMethod http method
     * @param requestBody body sent with request in format <code> key1=value1&key2=value2...</code>
     * @return <code>0</code> if log location is disabled or the uid of the request
     */
    fun onRerouteRequest(url: String?, httpMethod: String?, requestBody: String?): Long

    /**
     * Add a rerouting response in request dump list. (if log location is activated) which match uid sent in param.
     *
     * @param requestId uid of the request
     * @param response  response received
     */
    fun onRerouteRequestResult(requestId: Long, response: String?, statusCode: Float)
}
