// Stand-in for the maneuver icon drawer of the modified Mapbox Navigation SDK: draws a plain arrow in the tint
// colour, pointing the way the maneuver turns (straight, slight/normal/sharp left or right, u-turn), with the
// roundabout exit number written under it.
package com.mapbox.navigation.utils.internal.maneuver.mappy

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import androidx.core.util.Pair

object MappyManeuverIconHelper {

    private val angles = mapOf(
        "straight" to 0f, "slight right" to 45f, "right" to 90f, "sharp right" to 135f,
        "uturn" to 180f, "sharp left" to -135f, "left" to -90f, "slight left" to -45f
    )

    fun drawDrawableManeuver(
        res: Resources,
        canvas: Canvas,
        width: Int,
        height: Int,
        maneuverId: Pair<String, String?>,
        roundaboutAngle: Int?,
        upcomingStepModifier: String?,
        currentLegProvider: String?,
        upcomingLegProvider: String?,
        tintColor: Int
    ) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = tintColor; style = Paint.Style.FILL }
        val w = width.toFloat()
        val h = height.toFloat()
        val arrow = Path().apply {
            moveTo(w / 2, h * 0.1f); lineTo(w * 0.8f, h * 0.45f); lineTo(w * 0.6f, h * 0.45f); lineTo(w * 0.6f, h * 0.9f)
            lineTo(w * 0.4f, h * 0.9f); lineTo(w * 0.4f, h * 0.45f); lineTo(w * 0.2f, h * 0.45f); close()
        }
        canvas.save()
        canvas.rotate(if (maneuverId.first == "arrive") 0f else angles[maneuverId.second] ?: 0f, w / 2, h / 2)
        canvas.drawPath(arrow, paint)
        canvas.restore()
        roundaboutAngle?.let {
            paint.textSize = h / 4; paint.textAlign = Paint.Align.CENTER
            canvas.drawText(it.toString(), w / 2, h, paint)
        }
    }
}
