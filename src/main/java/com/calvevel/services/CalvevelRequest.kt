package com.calvevel.services

import com.calvevel.services.requests.CalvevelWebServiceManager
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * Defaults run the request on the io scheduler and parsing on computation, and acceptError is
 * false.
 */
fun <T> loadRequest(
        request: CalvevelRequest<T>,
        requestScheduler: Scheduler = Schedulers.io(),
        parsingScheduler: Scheduler = Schedulers.computation(),
        acceptError: Boolean = false
): Observable<T> =
        CalvevelWebServiceManager.getInstance().loadRequest(request.toInternal(), requestScheduler, parsingScheduler, acceptError)
