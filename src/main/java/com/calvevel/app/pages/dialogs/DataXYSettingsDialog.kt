/*
 * Shows a dialog for editing DataXY settings: five numeric fields and a checkbox, filled with the
 * current values. Pressing OK writes the values back. displayDialogConfigure inflates the layout,
 * fills the widgets and builds the dialog, then wires the OK button to saveSettings. saveSettings
 * checks each number before storing it and dismisses the dialog at the end. The settings are
 * stored one after another, so a field that fails to parse stops every setting after it.
 */
package com.calvevel.app.pages.dialogs

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.pellenia.DataXYHelper
import com.calvevel.app.R
import com.calvevel.utils.Logger

object DataXYSettingsDialog {
    private fun saveSettings(
        dataxyCbWorker: CheckBox,
        context: Context,
        dataxyNbPointMinWorker: EditText,
        dataxyNbTimeMinWorker: EditText,
        dataxyNbTimeMaxWorker: EditText,
        dataxyNbPointMin: EditText,
        dataxyNbTimeMin: EditText,
        dialog: AlertDialog,
        v: View
    ) {
        try {
            // The checkbox is stored before any text is parsed, so it is kept even if a later
            // field holds bad input.
            DataXYHelper.setConfigureEnableForTest(context, dataxyCbWorker.isChecked)
            var newValue = dataxyNbPointMinWorker.text.toString().toInt()
            // Negative point counts are ignored and leave the stored value unchanged; zero is
            // accepted.
            if (newValue >= 0) {
                DataXYHelper.setWorkerMinLocationToSend(context, newValue)
            }
            // This stays a separate value because the maximum check below compares against the
            // typed minimum, even when that minimum was not stored.
            val workerMinTimeInterval = dataxyNbTimeMinWorker.text.toString().toInt()
            if (workerMinTimeInterval >= 1) {
                DataXYHelper.setWorkerMinTimeInterval(context, workerMinTimeInterval)
            }
            newValue = dataxyNbTimeMaxWorker.text.toString().toInt()
            // The maximum is stored only if it is strictly above the typed minimum. For example,
            // min 10 with max 10 keeps the old maximum, while min 0 with max 5 stores 5.
            if (newValue > workerMinTimeInterval) {
                DataXYHelper.setWorkerMaxTimeInterval(context, newValue)
            }
            newValue = dataxyNbPointMin.text.toString().toInt()
            if (newValue >= 0) {
                DataXYHelper.setMinLocationToSend(context, newValue)
            }
            newValue = dataxyNbTimeMin.text.toString().toInt()
            if (newValue >= 1) {
                DataXYHelper.setMinTimeInterval(context, newValue)
            }
        } catch (e: Exception) {
            Logger.e(e)
        }
        // The dialog closes whether saving succeeded or not.
        dialog.dismiss()
    }

    /**
     * Display Dialog to configure DataXY.
     */
    fun displayDialogConfigure(context: Context) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.dialog_dataxy_configure, null)
        val dataxyNbPointMin = view.findViewById<EditText>(R.id.edt_dataxy_nb_point_min)
        val dataxyNbTimeMin = view.findViewById<EditText>(R.id.edt_dataxy_nb_time_min)
        val dataxyNbPointMinWorker =
            view.findViewById<EditText>(R.id.edt_dataxy_worker_nb_point_min)
        val dataxyNbTimeMinWorker = view.findViewById<EditText>(R.id.edt_dataxy_worker_nb_time_min)
        val dataxyNbTimeMaxWorker = view.findViewById<EditText>(R.id.edt_dataxy_worker_nb_time_max)
        val dataxyCbWorker = view.findViewById<CheckBox>(R.id.cb_dataxy_worker)
        val validateButton = view.findViewById<Button>(R.id.btn_dataxy_ok)
        // Fields are filled from the current DataXYHelper values, and the checkbox from
        // isConfigureEnable(context).
        dataxyNbPointMin.setText(DataXYHelper.minLocationToSend.toString())
        dataxyNbTimeMin.setText(DataXYHelper.minTimeInterval.toString())
        dataxyNbPointMinWorker.setText(DataXYHelper.workerMinLocationToSend.toString())
        dataxyNbTimeMinWorker.setText(DataXYHelper.workerMinTimeInterval.toString())
        dataxyNbTimeMaxWorker.setText(DataXYHelper.workerMaxTimeInterval.toString())
        dataxyCbWorker.isChecked = DataXYHelper.isConfigureEnable(context)
        // The dialog can be dismissed by the back key and, through the next lines, by a touch
        // outside it, without saving.
        val builder = AlertDialog.Builder(context, R.style.cui_CalvevelTheme_Dialog).setView(view).setCancelable(true)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(true)
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        validateButton.setOnClickListener { v: View ->
            saveSettings(
                dataxyCbWorker,
                context,
                dataxyNbPointMinWorker,
                dataxyNbTimeMinWorker,
                dataxyNbTimeMaxWorker,
                dataxyNbPointMin,
                dataxyNbTimeMin,
                dialog,
                v
            )
        }
        dialog.show()
    }
}
