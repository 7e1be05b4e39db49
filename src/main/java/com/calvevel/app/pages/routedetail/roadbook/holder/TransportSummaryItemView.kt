/*
 * Inflates one transport summary row, a coloured dot plus a components label, and fills it from a
 * road book action and a mode. The dot takes the colour of the action's timeline line. With no
 * colour the dot is removed, and the label is bound in every case.
 */
package com.calvevel.app.pages.routedetail.roadbook.holder

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.calvevel.app.R
import com.calvevel.app.pages.multipath.widget.components.CalvevelComponentsTextView
import com.calvevel.app.pages.routedetail.roadbook.wrapper.RoadBookActionWrapper
import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.utils.json.route.Mode

internal class TransportSummaryItemView(context: Context) :
        FrameLayout(context) {

    private val labelView: CalvevelComponentsTextView
    private val pointView: View

    init {
        LayoutInflater.from(context).inflate(R.layout.item_roadbook_transport_summary, this, true).also {
            labelView = findViewById(R.id.roadbook_transport_summary_item_label)
            pointView = findViewById(R.id.roadbook_transport_summary_item_point)
        }
    }

    fun bind(actionWrapper: RoadBookActionWrapper, item: Mode) {
        val timeLine = actionWrapper.action.roadBookAction.timeLine
        val color = timeLine?.lineProperties?.color
        // GONE rather than INVISIBLE, so a row without a timeline colour keeps no space for the
        // dot.
        pointView.visibility = if (color == null) {
            View.GONE
        } else {
            // parseColor throws on a string it cannot read; the error is logged and the default
            // timeline colour is used instead.
            val parsedColor = try {
                Color.parseColor(color)
            } catch (e: Exception) {
                Logger.e(e.message)
                ContextCompat.getColor(context, R.color.cui_roadbook_timeline_default_color)
            }
            // A fresh oval is built on each bind, so the dot shows as a filled circle in the
            // parsed colour.
            val shapeDrawable = ShapeDrawable(OvalShape()).apply {
                paint.color = parsedColor
            }
            pointView.background = shapeDrawable
            View.VISIBLE
        }
        labelView.bindComponents(item.components)
    }
}
