/*
 * Keeps at most one VDE lookup running per instance. Each getVde call either reuses the running
 * request for the same bounding box or cancels the previous one, then chains the list request, a
 * computation-thread mapping to AppNexus params and the AppNexus request. The fields
 * lastBoundingBox, disposable and listener are shared between callers and the Rx callbacks, so
 * both sides lock on the instance. A result reaches the listener only while its request is still
 * the current disposable.
 */
package com.calvevel.app.service

import androidx.annotation.IntDef
import androidx.annotation.VisibleForTesting
import com.calvevel.app.util.didomi.DidomiHelper
import com.calvevel.common.model.GeoBounds
import com.calvevel.services.CalvevelDownloadManager
import com.calvevel.services.RequestListener
import com.calvevel.services.requests.GetVdeAppNexusRequest
import com.calvevel.services.requests.GetVdeListRequest
import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.model.dao.CalvevelVde
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * VdeRequestsManager manages VDE requests: it fetches the VDE list for a bounding box,
 * checks its AppId list, then calls the VDE AppNexus request,
 * and reports success/failure of the call to the listener.
 */
class VdeRequestsManager(private val userId: String, @VDELocation private val vdeLocation: Int) {
    /**
     * The consent check goes through the replaceable companion didomiHelper, so tests can swap the
     * helper or call the three-argument getVde directly.
     */
    @VisibleForTesting
    fun canCallVdeRequest() = didomiHelper.isVDEEnable()
    private var lastBoundingBox: GeoBounds? = null
    private var disposable: Disposable? = null
    private var listener: RequestListener<CalvevelVde>? = null

    companion object {
        const val HOME = 1
        const val ADDRESS_CARD = 2

        @VisibleForTesting
        var didomiHelper: DidomiHelper = DidomiHelper
    }

    @IntDef(HOME, ADDRESS_CARD)
    annotation class VDELocation

    fun getVde(boundingBox: GeoBounds, listener: RequestListener<CalvevelVde>) {
        val canCall = canCallVdeRequest()
        getVde(boundingBox, canCall, listener)
    }

    @VisibleForTesting
    @Synchronized
    fun getVde(boundingBox: GeoBounds, canCallVde: Boolean, listener: RequestListener<CalvevelVde>) {
        if (!canCallVde) {
            // do nothing
            return
        }
        // With the same box and a request still running, the running request is kept and only the
        // listener is swapped, so the new listener receives that request's result.
        if (lastBoundingBox == boundingBox && disposable?.isDisposed != true) {
            this.listener = listener // because listener might be the new one
            return
        }
        lastBoundingBox = boundingBox
        // The old listener is told of the cancellation before disposal, because its callbacks will
        // not fire after it.
        if (disposable?.isDisposed == false) {
            Logger.d("dispose previous call")
            this.listener?.onRequestFailure(Exception("cancelled"))
            disposable?.dispose()
        }
        this.listener = listener
        // Declared before subscribe so the callbacks can compare against it. getVde holds the
        // instance lock during subscribe, so callbacks on the computation thread wait until
        // disposable is set to call.
        var call: Disposable? = null
        call = CalvevelDownloadManager
            .getVdeList(GetVdeListRequest.Params(boundingBox))
            .observeOn(Schedulers.computation())
            .map { vdeList ->
                if (vdeList.appIds.isEmpty()) {
                    // An empty appIds list fails the chain here and reaches the error callback
                    // without calling AppNexus.
                    throw Exception("no appId available")
                }
                GetVdeAppNexusRequest.Params(userId, vdeList.appIds, vdeLocation)
            }
            .flatMap { params -> CalvevelDownloadManager.getVdeAppNexus(params) }
            .subscribe(
                { nexus ->
                    synchronized(this) {
                        // The identity check drops results from a request that a later getVde call
                        // replaced.
                        if (this.disposable === call) {
                            this.listener?.onRequestSuccess(nexus.toCalvevelVde())
                            // Disposing marks the request as finished, so the next getVde with the
                            // same box starts a new request instead of reusing this one.
                            this.disposable?.dispose()
                        }
                    }
                },
                { error ->
                    Logger.w(error.message)
                    synchronized(this) {
                        if (this.disposable === call) {
                            this.listener?.onRequestFailure(error)
                            this.disposable?.dispose()
                        }
                    }
                }
            )
        disposable = call
    }
}
