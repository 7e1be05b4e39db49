package com.calvevel.mappygps.ui.view.subHeader.utils

import io.reactivex.functions.Action

/**
 * Crossing Function0 and Action
 */
class Function0Action(val action: () -> Unit): Action {

    //<editor-fold desc="Overrides functions">
    /**
     * Will run the action
     * @see Action
     */
    override fun run() {
        // Exceptions thrown by the lambda propagate out of run() unchanged.
        action()
    }
    //</editor-fold desc="Overrides functions">

}
