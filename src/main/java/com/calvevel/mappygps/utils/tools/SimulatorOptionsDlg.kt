/*
 * Shows a dialog with a seek bar that sets the route simulation speed factor. showDialog inflates
 * the layout, writes the starting factor into the label and places the seek bar at ten times that
 * factor. A private listener relabels the view while the thumb moves. Only when the thumb is
 * released does it pass the raw progress to an anonymous CallbackSeekBar, which divides by ten and
 * hands the factor to the caller's Callback. The dialog sets no buttons, so every release reports
 * a value at once.
 */
package com.calvevel.mappygps.utils.tools

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.calvevel.mappygps.R

/**
 * Dialog to modify some simulator options
 */
internal class SimulatorOptionsDlg {

    /**
     * Callbacks
     */
    interface Callback {
        /**
         * New Simulation factor
         */
        fun changeSimulatorOptions(factor: Double)
    }

    companion object {
        /**
         * Show dialog
         */
        @SuppressLint("SetTextI18n")
        fun showDialog(context: Context, factorInit: Double, callback: Callback) {
            val view = View.inflate(context, R.layout.gps_dialog_gps_option_simulator, null)
            val dialog = AlertDialog.Builder(context)
                .setTitle(R.string.gps_simulator_options_title)
                .setView(view)
                .create()

            // Captured and reassigned by the anonymous callback below, so it always holds the last
            // factor sent to the caller.
            var factor = factorInit
            val skSpeed = view.findViewById<SeekBar>(R.id.gps_seekbar_option_simulator_factor)
            val tvSpeed = view.findViewById<TextView>(R.id.gps_option_simulator_factor)

            val label = context.getString(R.string.gps_simulator_options_factor)
            // The label and number are joined with no separator. The progress is truncated, so a
            // factor of 1.25 puts the thumb at 12, which stands for 1.2.
            tvSpeed.text = label + factor
            // The seek bar works in tenths of the factor
            skSpeed.progress = (factor * 10).toInt()

            skSpeed.setOnSeekBarChangeListener(
                FactorSeekBarListener(
                    tvSpeed,
                    label,
                    object : CallbackSeekBar {
                        override fun changeValue(value: Int) {
                            // Converts back from tenths: progress 15 gives 1.5, and progress 0
                            // gives 0.0.
                            factor = value / 10.0
                            callback.changeSimulatorOptions(factor)
                        }
                    }
                )
            )

            dialog.show()
        }
    }

    /**
     * Callback for SeekBar on change simulation factor
     */
    private class FactorSeekBarListener(
        val textView: TextView, val label: String,
        val callback: CallbackSeekBar
    ) : SeekBar.OnSeekBarChangeListener {
        @SuppressLint("SetTextI18n")
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // Runs on every progress change and only updates the text, for example progress 7
            // shows 0.7. The initial progress is set before this listener is attached, so that
            // first value does not pass through here.
            textView.text = label + progress / 10f
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            // nothing to do here
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            // Reports only once the drag ends, so the caller is not called for each intermediate
            // step. A null seek bar is reported as 0.
            callback.changeValue(seekBar?.progress ?: 0)
        }
    }

    /**
     * Callback for the seek bar value
     */
    private interface CallbackSeekBar {
        fun changeValue(value: Int)
    }
}
