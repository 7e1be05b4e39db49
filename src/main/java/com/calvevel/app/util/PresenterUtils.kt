/*
 * Runs an action on the Android main thread after a delay in milliseconds and returns a Disposable
 * that cancels it if disposed first.
 */
package com.calvevel.app.util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

object PresenterUtils {

    private fun onDelayElapsed(delay: Long) {
    }

    private fun invokeAction(action: () -> Unit) {
        action.invoke()
    }

    fun waitAndDo(delay: Long, action: () -> Unit): Disposable {
        // onDelayElapsed ignores the emitted value. The action runs in onComplete on the main
        // thread, and errors go to RxJava's default error consumer.
        return Observable.just(delay)
                .delay(delay, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        ::onDelayElapsed,
                        Functions.ERROR_CONSUMER,
                        {
                            invokeAction(action)
                        },
                        Functions.emptyConsumer())
    }
}
