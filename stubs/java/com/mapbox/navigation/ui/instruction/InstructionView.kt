// Stand-in for the Mapbox Navigation UI maneuver banner (the SDK's UI is not served): a plain view that shows
// the primary text of the current banner instruction and the distance left to that maneuver.
package com.mapbox.navigation.ui.instruction

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.mapbox.api.directions.v5.models.BannerInstructions
import com.mapbox.navigation.base.formatter.DistanceFormatter
import com.mapbox.navigation.base.trip.model.RouteProgress

class InstructionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val upcomingPrimaryText = TextView(context).apply { textSize = 20f }
    val upcomingDistanceText = TextView(context).apply { textSize = 16f }
    private var distanceFormatter: DistanceFormatter? = null

    init {
        orientation = VERTICAL
        addView(upcomingDistanceText)
        addView(upcomingPrimaryText)
        onNightModeChanged(false)
    }

    fun updateBannerInstructionsWith(instructions: BannerInstructions?) {
        instructions?.primary()?.let { InstructionLoader(upcomingPrimaryText, it).loadInstruction() }
    }

    fun updateDistanceWith(routeProgress: RouteProgress?) {
        val distance = routeProgress?.currentLegProgress?.currentStepProgress?.distanceRemaining ?: return
        upcomingDistanceText.text = distanceFormatter?.formatDistance(distance) ?: "${distance.toInt()} m"
    }

    fun setDistanceFormatter(distanceFormatter: DistanceFormatter?) {
        this.distanceFormatter = distanceFormatter
    }

    fun showDistanceText(show: Boolean) {
        upcomingDistanceText.isVisible = show
    }

    fun onNightModeChanged(nightMode: Boolean) {
        setBackgroundColor(if (nightMode) Color.rgb(0x0B, 0x2E, 0x4F) else Color.rgb(0x1E, 0x6F, 0xD9))
        upcomingPrimaryText.setTextColor(Color.WHITE)
        upcomingDistanceText.setTextColor(Color.WHITE)
    }
}
