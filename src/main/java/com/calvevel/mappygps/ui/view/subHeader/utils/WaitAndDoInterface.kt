package com.calvevel.mappygps.ui.view.subHeader.utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Defines waitAndDo behavior
 */
interface WaitAndDoInterface {

    //<editor-fold desc="Overrides functions">
    /**
     * Will execute the given action after a specified delay
     */
    fun waitAndDo(delay: Long, action: (() -> Unit)): Disposable?
    //</editor-fold desc="Overrides functions">
    //<editor-fold desc="Base object">
    /**
     * Default base for waitAndDo behavior
     */
    @Deprecated("Todo: a coroutine implementation should be done.")
    object Base: WaitAndDoInterface {

        //<editor-fold desc="Overrides functions">
        /**
         * Will execute the given action after a specified delay
         * @see WaitAndDoInterface
         */
        override fun waitAndDo(delay: Long, action: (() -> Unit)): Disposable? {
            // The emitted value is ignored. The action runs from onComplete on the main thread
            // once the delay elapses, and disposing the returned Disposable before then cancels
            // it. Errors go to the default error consumer, not to the caller.
            return Observable.just(delay).delay(delay, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Functions.emptyConsumer(), Functions.ERROR_CONSUMER,
                    Function0Action(action), Functions.emptyConsumer()
                )
        }
        //</editor-fold desc="Overrides functions">

    }
    //</editor-fold desc="Base object">

}
