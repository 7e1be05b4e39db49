/*
 * Loads the rubric color list, either as a main-thread Observable or through a callback.
 */
package com.calvevel.services

import com.calvevel.services.requests.GetRubricColorsListRequest
import com.calvevel.webservices.resource.json.rubrics.RubricColorsStore
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object GetRubricColorsDownloadManager : DownloadManager() {

    fun getRubricColorsList(): Observable<RubricColorsStore> =
        loadRequest(GetRubricColorsListRequest()).observeOn(AndroidSchedulers.mainThread())!!

    fun getRubricColorsList(callback: RequestListener<RubricColorsStore>) {
        // The callback form keeps one subscription in disposable with no key, so each call cancels
        // the previous one; the consumers call cancelRequest() again after notifying.
        cancelRequest()
        disposable = getRubricColorsList()
                .subscribe(RubricColorsSuccessConsumer(callback), RubricColorsErrorHandler(callback))
    }

}
