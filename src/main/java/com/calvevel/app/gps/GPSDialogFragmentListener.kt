/*
 * Receives the confirm and cancel clicks of a GPSDialogFragment dialog.
 */
package com.calvevel.app.gps

interface GPSDialogFragmentListener {
    fun onPositiveButtonClick()
    fun onNegativeButtonClick()
}
