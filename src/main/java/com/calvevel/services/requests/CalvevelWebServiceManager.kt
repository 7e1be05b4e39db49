/*
 * Sends HTTP requests through one shared OkHttp client that adds the client id and application id
 * as query parameters and the stored headers to each call, and returns the results as RxJava
 * observables. initialize(context) must run first, because it fills the companion's static
 * configuration and building the singleton throws while clientId is null. loadRequest records the
 * URL in runningRequests while the call is in flight and peeks at the body to notify registered
 * RequestInterceptors. It then wraps the response or throws an IOException, and the generic
 * overload adds scheduling and parsing through ResponseParser.
 */
package com.calvevel.services.requests

import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.Keep
import androidx.annotation.VisibleForTesting
import com.calvevel.services.RequestInterceptor
import com.calvevel.services.utils.CalvevelTracking
import com.calvevel.utils.Logger
import com.calvevel.utils.CalvevelHttpHeaderUtil
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

class CalvevelWebServiceManager private constructor() {

    companion object {

        const val CLIENT_ID_KEY = "com.calvevel.client_id"

        private const val CLIENT_ID_PARAM = "clientid"
        private const val APPLICATION_ID_PARAM = "mid"

        /**
         * Both codes are negative so they cannot clash with HTTP status codes; they are used only
         * when no response exists.
         */
        const val CODE_UNKNOWN_ERROR = -1
        const val CODE_TIMEOUT = -2

        private var instance: CalvevelWebServiceManager? = null

        /**
         * Synchronized on the companion, so concurrent first calls build one instance. If
         * construction throws, instance stays null and a later call tries again.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): CalvevelWebServiceManager {
            if (instance == null) {
                instance = CalvevelWebServiceManager()
            }
            return instance as CalvevelWebServiceManager
        }

        @VisibleForTesting
        var applicationId: String? = null
        @VisibleForTesting
        var clientId: String? = null
        @VisibleForTesting
        var headers: Map<String, String>? = null

        @VisibleForTesting
        var debugging = false
        /**
         * Set only at the very end of initialize, so a failed initialize leaves it false.
         */
        private var initialized = false

        @JvmStatic
        fun isInitialized() = initialized


        @JvmStatic
        fun getReferer(): String {
            // headers stays null until initialize runs, so before that both this getter and
            // getUserAgent throw.
            return headers?.let { CalvevelHttpHeaderUtil.getReferer(it) } ?: throw RuntimeException("Please call initialize method")
        }

        @JvmStatic
        fun getUserAgent(): String {
            return headers?.let { CalvevelHttpHeaderUtil.getUserAgent(it) } ?: throw RuntimeException("Please call initialize method")
        }

        @Keep
        fun initialize(context: Context) {
            applicationId = CalvevelTracking.getApplicationId(context)
            headers = CalvevelHttpHeaderUtil.get(context)
            // A missing package and a missing meta-data key both reach the elvis throw.
            // applicationId and headers are already assigned by then, but initialized stays false.
            clientId = try {
                val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                applicationInfo.metaData?.getString(CLIENT_ID_KEY)
            } catch (e: PackageManager.NameNotFoundException) {
                Logger.e(e)
                null
            } ?: throw RuntimeException("Please specify your ${CLIENT_ID_KEY} in the meta-data of your application. If your do not know how to do, please referer to readme.md.")
            initialized = true
        }


        /**
         * Remove singleton instance.
         */
        @VisibleForTesting
        fun release() {
            // Only the instance is dropped; clientId, headers and initialized keep their values,
            // so the next getInstance builds a fresh client with the same configuration.
            instance = null
        }
    }


    /**
     * The OkHttp interceptor reads clientId, applicationId and headers at each call, so they can
     * change later. The read timeout (3 s when debugging, else 60 s) is fixed at build time, so
     * debugging must be set before the instance exists.
     */
    private val client: OkHttpClient = buildClient()
    /**
     * Copy-on-write lets the notify loops iterate while other threads add or remove interceptors.
     */
    private val interceptors = CopyOnWriteArrayList<RequestInterceptor>()
    /**
     * Holds one entry per in-flight loadRequest, keyed by the URL before query parameters are
     * added. The same URL can appear twice, and each remove drops one occurrence; access is
     * guarded by locking the list itself.
     */
    @get:VisibleForTesting
    val runningRequests = ArrayList<String>()

    init {
        if (clientId == null) {
            throw RuntimeException("Please call initialize(context) method")
        }
    }

    private fun buildClient(): OkHttpClient {
        return OkHttpClient.Builder()
                .addInterceptor { chain: Interceptor.Chain ->
                    var request: Request = chain.request()
                    Logger.d(request.url.toString())
                    // addQueryParameter and addHeader append rather than replace, so a URL that
                    // already carries clientid or mid ends up with duplicates.
                    val requestWithParams = request.newBuilder()
                            .url(request.url.newBuilder().addQueryParameter(CLIENT_ID_PARAM, clientId)
                                    .addQueryParameter(APPLICATION_ID_PARAM, applicationId).build())

                    headers?.forEach { (key, value) ->
                        requestWithParams.addHeader(key, value)
                    }
                    request = requestWithParams.build()
                    // Interceptors are told about the start inside the OkHttp chain, so they see
                    // the final URL with the added parameters.
                    notifyRequestStart(request)
                    chain.proceed(request)
                }.readTimeout(if (debugging) 3L else 60L, TimeUnit.SECONDS)
                .build()
    }

    /**
     * Null is ignored, and an interceptor already registered is not added twice.
     */
    fun addInterceptor(interceptor: RequestInterceptor?) {
        interceptor?.let {
            if (!interceptors.contains(it)) {
                interceptors.add(it)
            }
        }
    }

    fun removeInterceptor(interceptor: RequestInterceptor?) {
        interceptor?.let {
            if (interceptors.contains(it)) {
                interceptors.remove(it)
            }
        }
    }

    fun clearInterceptors() {
        interceptors.clear()
    }

    @VisibleForTesting
    fun clearRequestCounter() {
        runningRequests.clear()
    }

    @JvmOverloads
    fun loadRequest(request: Request, acceptError: Boolean = false): Observable<CalvevelResponse> {
        // Deferred: nothing is sent until subscription, each subscription runs a new call, and
        // execute blocks the subscribing thread.
        return Observable.fromCallable {
            val url = request.url.toString()
            synchronized(runningRequests) { runningRequests.add(url) }
            var body: ResponseBody? = null
            var response: Response? = null
            var e: Exception? = null
            try {
                response = client.newCall(request).execute()
                synchronized(runningRequests) { runningRequests.remove(url) }
            } catch (anException: Exception) {
                synchronized(runningRequests) { runningRequests.remove(url) }
                e = anException
            } catch (throwable: Throwable) {
                // Non-Exception throwables still clear the URL from runningRequests before being
                // rethrown.
                synchronized(runningRequests) { runningRequests.remove(url) }
                throw throwable
            } finally {
                body = response?.body
            }
            // For example, a socket timeout leaves no response and an InterruptedIOException,
            // giving -2; any other exception gives -1.
            val responseCode = when {
                response != null -> response.code
                e is InterruptedIOException -> CODE_TIMEOUT
                else -> CODE_UNKNOWN_ERROR
            }
            // With acceptError a 404 response is still returned and reported to interceptors.
            // Without it, only a 2xx response with a body passes.
            if (response != null && (acceptError || (response.isSuccessful && body != null))) {
                // Reads a copy of the buffered body so the response can still be consumed later
                val jsonResponse = try { body?.let {
                    val source = it.source()
                    // Requesting Long.MAX_VALUE buffers the whole body. Reading a clone leaves the
                    // buffer intact, so CalvevelResponse.jsonBody can still read it. An unknown
                    // length (-1) is read, and only a declared length of 0 yields an empty string.
                    source.request(Long.MAX_VALUE)
                    val buffer = source.buffer
                    if (it.contentLength() != 0L) {
                        buffer.clone().readString(Charsets.UTF_8)
                    } else {
                        ""
                    }
                } ?: "" } catch (ex: Exception) { response.close(); throw ex }
                notifyRequestEnd(request, responseCode, jsonResponse)
                CalvevelResponse(response)
            } else {
                // Reads the error body into the message, if there is one. Calls with no response
                // only carry the code and the original exception as cause.
                throw IOException("http error (code $responseCode) for request : ${url}" + (body?.string()?.let { error -> ": \n$error" }
                        ?: ""), e)
            }

        }

    }

    @JvmOverloads
    fun <T> loadRequest(request: CalvevelInternalRequest<T>, requestScheduler: Scheduler = Schedulers.io(), parsingScheduler: Scheduler = Schedulers.computation(), acceptError: Boolean = false): Observable<T> {
        // The network call runs on requestScheduler and parsing on parsingScheduler, so
        // parseResponse never runs on the I/O thread by default.
        return loadRequest(request.getRequest(), acceptError)
                .subscribeOn(requestScheduler)
                .observeOn(parsingScheduler)
                .map(ResponseParser<T, T>(request))
    }

    private fun notifyRequestStart(request: Request) {
        val url = request.url.toString()
        val tag = request.tag()
        for (interceptor in interceptors) {
            interceptor.onRequestStart(tag, url)
        }
    }

    /**
     * Called only from the success path of loadRequest, so calls that end in an IOException never
     * reach onRequestEnd.
     */
    private fun notifyRequestEnd(request: Request, responseCode: Int, jsonBody: String) {
        if (!interceptors.isEmpty()) {
            val method = request.method
            val url = request.url.toString()
            val tag = request.tag()
            for (interceptor in interceptors) {
                interceptor.onRequestEnd(tag, url, method, responseCode, jsonBody)
            }
        }
    }
}
