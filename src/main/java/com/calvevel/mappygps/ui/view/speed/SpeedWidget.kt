/*
 * Shows the current speed and speed limit from a SpeedInfo in an inflated layout and beeps when an
 * alert is due. updateSpeed falls back to the gps_no_speed text when there is no speed or no
 * positive limit. It marks the speed container selected when over the limit. It compares each
 * update with the previous one, which it keeps between calls.
 */
package com.calvevel.mappygps.ui.view.speed

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.calvevel.mappygps.R
import com.calvevel.mappygps.databinding.GpsLayoutGpsSpeedWidgetBinding
import com.calvevel.mappygps.utils.GPSSoundPoolHelper

internal class SpeedWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = GpsLayoutGpsSpeedWidgetBinding.inflate(LayoutInflater.from(context), this)
    private var lastSpeedInfo: SpeedInfo? = null

    fun onNightModeChanged(nightMode: Boolean) {
    }

    fun updateSpeed(currentSpeedInfo: SpeedInfo) = binding.run {
        fragmentGpsSpeed.text = if (currentSpeedInfo.hasSpeedInKmH) {
            currentSpeedInfo.speedInKmH.toString()
        } else {
            context.resources.getString(R.string.gps_no_speed)
        }

        fragmentGpsSpeedLimit.run {
            text = if (currentSpeedInfo.speedLimitInKmH > 0) {
                currentSpeedInfo.speedLimitInKmH.toString()
            } else {
                this@SpeedWidget.context.resources.getString(R.string.gps_no_speed)
            }

            visibility = View.VISIBLE
        }

        fragmentGpsCurrentSpeedContainer.isSelected = currentSpeedInfo.isUpToSpeedLimit

        // This must run before lastSpeedInfo is replaced, because the alert decision depends on
        // the previous update.
        if (currentSpeedInfo.shouldFireSoundAlert(lastSpeedInfo)) GPSSoundPoolHelper.getInstance().playBipSound(context)

        lastSpeedInfo = currentSpeedInfo
    }
}
