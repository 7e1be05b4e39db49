/*
 * Shows one of four confirm/cancel dialogs about starting GPS guidance. newInstance stores an int
 * type in the fragment arguments, and onCreateDialog reads it back to pick the builder. Each
 * dialog forwards its button clicks to the listener field, which the caller must assign before the
 * click happens; a null listener makes clicks do nothing. The listener is a plain field, not part
 * of the arguments. The dialog is dismissed whenever the fragment pauses.
 */
package com.calvevel.app.gps

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.annotation.IntDef
import androidx.fragment.app.DialogFragment
import com.calvevel.app.R
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.calvevel_common_ui.CalvevelDialog.DialogYesNoListener
import com.calvevel.calvevel_common_ui.CalvevelDialog.CalvevelDialogBuilder

class GPSDialogFragment : DialogFragment() {

    /**
     * Receives both button clicks from every dialog type. Calls are skipped while it is null.
     */
    var listener: GPSDialogFragmentListener? = null

    /**
     * Limits the type argument to the four companion constants for lint checks. It has no runtime
     * effect on getInt.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(STEP, TRANSPORT_MODE, DEPARTURE_NOT_MY_LOCATION, NAVIGATION_GPS_ERRORS)
    annotation class TypeGPSDialog

    /**
     * A type that is not one of the four constants throws. Missing arguments read as 0, which also
     * ends in the exception.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val bundle = requireArguments()
        @TypeGPSDialog val type = bundle.getInt(typeArgumentKey)

        return when (type) {
            STEP -> createStepNotSupportedDialog(context)
            TRANSPORT_MODE -> createVehicleTypeNotSupportedDialog(context)
            DEPARTURE_NOT_MY_LOCATION -> createDepartureNotMyLocationDialog(context)
            NAVIGATION_GPS_ERRORS -> createGpsErrorDialog(context)
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Warns that steps are unsupported. OK and Cancel map directly to the listener's positive and
     * negative calls.
     */
    private fun createStepNotSupportedDialog(context: Context): AlertDialog {
        return CalvevelDialogBuilder(context)
            .message(R.string.warning_itinerary_with_step_not_supported)
            .positiveButtonWithOk()
            .negativeButtonWithCancel()
            .onClickListener(object : DialogYesNoListener {
                override fun onPositiveButtonClick() {
                    listener?.onPositiveButtonClick()
                }

                override fun onNegativeButtonClick() {
                    listener?.onNegativeButtonClick()
                }
            })
            .build()
            .get()
    }

    /**
     * Has a title and a Yes button, unlike the step dialog; the click forwarding is the same.
     */
    private fun createVehicleTypeNotSupportedDialog(context: Context): AlertDialog {
        return CalvevelDialogBuilder(context)
            .title(R.string.warning_vehicle_type_not_supported_title)
            .message(R.string.warning_vehicle_type_not_supported)
            .positiveButtonWithYes()
            .negativeButtonWithCancel()
            .onClickListener(object : DialogYesNoListener {
                override fun onPositiveButtonClick() {
                    listener?.onPositiveButtonClick()
                }

                override fun onNegativeButtonClick() {
                    listener?.onNegativeButtonClick()
                }
            })
            .build()
            .get()
    }

    /**
     * Used when the departure is not the user's location. OK confirms and Cancel aborts through
     * the listener.
     */
    private fun createDepartureNotMyLocationDialog(context: Context): AlertDialog {
        return CalvevelDialogBuilder(context)
            .message(R.string.warning_itinerary_departure_not_my_location)
            .positiveButtonWithOk()
            .negativeButtonWithCancel()
            .onClickListener(object : DialogYesNoListener {
                override fun onPositiveButtonClick() {
                    listener?.onPositiveButtonClick()
                }

                override fun onNegativeButtonClick() {
                    listener?.onNegativeButtonClick()
                }
            })
            .build()
            .get()
    }

    /**
     * The popin display stat is sent when the dialog is built, not when it appears. A second
     * display stat follows after building. Each button sends its own click stat before notifying
     * the listener.
     */
    private fun createGpsErrorDialog(context: Context): AlertDialog {
        // Track the display of the error popin
        StatsBuilder()
            .sendDisplayStat(R.id.gps_init_error_popin)

        val errorMessageDialog = CalvevelDialogBuilder(context)
            .title(R.string.gps_route_failed_title)
            .message(R.string.gps_route_failed_message)
            .positiveButton(R.string.gps_route_failed_retry)
            .negativeButtonWithCancel()
            .onClickListener(object : DialogYesNoListener {
                override fun onPositiveButtonClick() {
                    StatsBuilder()
                        .sendClickStat(R.id.gps_init_error_popin_retry)
                    listener?.onPositiveButtonClick()
                }

                override fun onNegativeButtonClick() {
                    StatsBuilder()
                        .sendClickStat(R.id.gps_init_error_popin_cancel)
                    listener?.onNegativeButtonClick()
                }
            })
            .build()
            .get()

        // Track the started service error
        StatsBuilder()
            .sendDisplayStat(R.id.gps_started_service_error)

        return errorMessageDialog
    }

    /**
     * Dismissing on pause keeps the dialog from staying up after the screen goes to the
     * background. The user then has to trigger the flow again.
     */
    override fun onPause() {
        super.onPause()

        dialog?.dismiss()
    }

    companion object {

        /**
         * Also serves as the prefix of the argument key.
         */
        const val tag: String = "GPSDialogFragment"

        /**
         * Bundle key shared by newInstance and onCreateDialog.
         */
        private const val typeArgumentKey: String = "$tag.type_gps_dialog"

        /**
         * The values 1 to 4 must stay distinct and match the IntDef list and the when branches in
         * onCreateDialog.
         */
        const val STEP: Int = 1

        const val TRANSPORT_MODE: Int = 2

        const val DEPARTURE_NOT_MY_LOCATION: Int = 3

        const val NAVIGATION_GPS_ERRORS: Int = 4

        /**
         * Creating through this method is required: onCreateDialog calls requireArguments and
         * reads the type from it.
         */
        @JvmStatic
        fun newInstance(@TypeGPSDialog type: Int): GPSDialogFragment {
            return GPSDialogFragment().apply {
                val bundle = Bundle()
                bundle.putInt(typeArgumentKey, type)
                arguments = bundle
            }
        }
    }
}
