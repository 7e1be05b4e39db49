/*
 * Runs a click only while UiInteractionInterceptor reports interaction enabled, otherwise logs and
 * drops it; subclasses implement performClick because onClick is final.
 */
package com.calvevel.app.util

import android.view.View
import com.calvevel.utils.Logger

abstract class CalvevelClickListener: View.OnClickListener {
    final override fun onClick(v: View) {
        if (UiInteractionInterceptor.isUiInteractionEnabled()) {
            performClick(v)
        } else {
            Logger.d("cannot click since ui interaction not enabled")
        }
    }

    abstract fun performClick(v: View)
}
