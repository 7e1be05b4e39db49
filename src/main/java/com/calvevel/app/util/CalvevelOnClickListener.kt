/*
 * Same gate as CalvevelClickListener, but the click action comes in as a lambda; while interaction
 * is disabled the click is only logged.
 */
package com.calvevel.app.util

import android.view.View
import com.calvevel.utils.Logger

class CalvevelOnClickListener(val performClick: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        if (UiInteractionInterceptor.isUiInteractionEnabled()) {
            performClick.invoke(v)
        } else {
            Logger.d("cannot click since ui interaction not enabled")
        }
    }
}
