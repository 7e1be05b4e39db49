package com.calvevel.mytrips.graph

import android.content.Context
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.calvevel.mytrips.R

/**
 * The bars of a week with distances.
 */
open class TripsBarDataSet(context: Context, entries: List<BarEntry>) : BarDataSet(entries, "") {
    init {
        color = ContextCompat.getColor(context, R.color.mytrips_bar)
    }
}
