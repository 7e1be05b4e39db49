/*
 * Sends a ping once per product name and tracks its progress in requestSendingState. initialize
 * records the product name, initializes PlatformConfig and CalvevelWebServiceManager when needed,
 * and, if that product's state is NO_SENT, calls ping, which marks it IS_SENDING and subscribes;
 * the listener then sets SENT on success or NO_SENT again on failure. Results are observed on the
 * Android main thread, and the latest subscription is kept in disposable so it can be cancelled.
 */
package com.calvevel.ping

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.calvevel.services.requests.CalvevelWebServiceManager
import com.calvevel.services.utils.PlatformConfig
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.JvmOverloads

object PingDownloadManager {
    const val TAG: String = "PingDownloadManager"

    /**
     * Default product name used
     */
    private const val DEFAULT_PRODUCT_NAME: String = "sdk-map-android"

    /**
     * Disposable reference of latest ping call,
     * it could be used by test to cancel request
     */
    internal var disposable: Disposable? = null;

    /**
     * Initialized state
     */
    private var initialized: Boolean = false;

    /**
     * Keyed by product name; initialize inserts NO_SENT only for unseen names, so further calls
     * for a name that is SENT or IS_SENDING send nothing.
     */
    @VisibleForTesting
    var requestSendingState: MutableMap<String, RequestSentState> = mutableMapOf();

    /**
     * Used product name
     */
    @VisibleForTesting
    lateinit var productName: String;

    /**
     * Forgets every product's state, so the next initialize for any name pings again.
     */
    fun clearRequestStates() {
        requestSendingState.clear();
    }

    @VisibleForTesting
    fun cancelRequest() {
        disposable?.dispose();
        // Only existing keys are reset; once disposed, the call's listener does not run, so
        // without this reset a product would stay IS_SENDING and never be pinged again.
        requestSendingState.keys.forEach { requestSendingState[it] = RequestSentState.NO_SENT };
    }

    /**
     * Initialize ping manager, a ping request could be triggered to test if a sdk flavor is already used
     * @param productName using product name for request
     */
    @JvmOverloads
    fun initialize(context: Context, productName: String = PingDownloadManager.DEFAULT_PRODUCT_NAME) {
        /* Used product name */
        this.productName = productName;

        // Keeps any existing state, so a second initialize does not reset a product that is
        // already SENT or IS_SENDING.
        if (!requestSendingState.containsKey(productName)) {
            requestSendingState[productName] = RequestSentState.NO_SENT;
        }
        /*
         * Initialize platform configuration if it wasn't done
         */
        if (!initialized) {
            PlatformConfig.initialize(context)
        }
        // Set after the first call, so later calls, even with another context, skip
        // PlatformConfig.initialize.
        initialized = true;

        /*
         * Initialize web service manager if it wasn't done
         */
        if (!CalvevelWebServiceManager.isInitialized()) {
            CalvevelWebServiceManager.initialize(context)
        }

        /*
         * Send ping if it hasn't been sent for this product name
         */
        if (requestSendingState.get(productName) == RequestSentState.NO_SENT) {
            PingDownloadManager.ping(
                productName,
                object : PingRequestListener {
                    override fun onRequestSuccess() {
                        requestSendingState[productName] = RequestSentState.SENT;
                    }

                    override fun onRequestFailure(throwable: Throwable) {
                        val message = "on ping failure : " + throwable.message;
                        // Resetting to NO_SENT lets a later initialize for this name try the ping
                        // again.
                        requestSendingState[productName] = RequestSentState.NO_SENT;
                    }
                }
            )
        }
    }

    @VisibleForTesting
    fun ping(productName: String): Observable<Any> {
        // Marked before the request starts, so an initialize call made while this ping is pending
        // sees IS_SENDING and sends nothing.
        requestSendingState[productName] = RequestSentState.IS_SENDING;
        return loadRequest(productName).observeOn(AndroidSchedulers.mainThread())
    }

    @VisibleForTesting
    fun ping(productName: String, callback: PingRequestListener) {
        val successConsumer = PingSuccessConsumer(callback)
        val failureConsumer = PingFailureConsumer(callback)
        // Each call overwrites disposable, so cancelRequest reaches only the most recent ping.
        this.disposable = ping(productName).subscribe(
            successConsumer,
            failureConsumer
        )
        // Assigned after subscribe returns; if a result is delivered before this line, the
        // consumer's dispose is skipped because subscription is still null.
        successConsumer.subscription = this.disposable
        failureConsumer.subscription = this.disposable
    }

    @VisibleForTesting
    fun loadRequest(
        productName: String,
        requestScheduler: Scheduler = Schedulers.io(),
        parsingScheduler: Scheduler = Schedulers.computation(),
        acceptError: Boolean = false
    ): Observable<Any> {
        // Passes the schedulers and acceptError straight to CalvevelWebServiceManager; ping relies
        // on the io, computation and false defaults.
        return CalvevelWebServiceManager.getInstance().loadRequest(
            PingRequest(productName),
            requestScheduler,
            parsingScheduler,
            acceptError
        )
    }

    class PingSuccessConsumer(private val listener: PingRequestListener) : Consumer<Any> {
        internal var subscription: Disposable? = null

        override fun accept(parsedObject: Any?) {
            listener.onRequestSuccess()
            // Releases this consumer's subscription once the result has been delivered.
            subscription?.dispose()
        }
    }

    class PingFailureConsumer(private val listener: PingRequestListener) : Consumer<Throwable> {
        internal var subscription: Disposable? = null

        override fun accept(throwable: Throwable?) {
            listener.onRequestFailure(throwable!!)
            subscription?.dispose()
        }
    }
}
