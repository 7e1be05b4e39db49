/*
 * Inflates one point row and shows the latitude and longitude in two text views, each as
 * Double.toString text. The owners field is not shown.
 */
package com.calvevel.app.pages.debug.points

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R

class DebugPointsViewHolder(layoutInflater: LayoutInflater, parent : ViewGroup) : RecyclerView.ViewHolder(
    layoutInflater.inflate(R.layout.item_debug_point,parent,false)
) {

    /**
     * Looked up once per holder and reused each time bind runs.
     */
    private val latitudeText : TextView = itemView.findViewById<TextView>(R.id.debug_point_lat)
    private val longitudeText : TextView = itemView.findViewById<TextView>(R.id.debug_point_long)

    fun bind(pointDataXY: DataXYDebugPoint) {
        latitudeText.text = pointDataXY.coords.latitude.toString()
        longitudeText.text = pointDataXY.coords.longitude.toString()
    }

}
