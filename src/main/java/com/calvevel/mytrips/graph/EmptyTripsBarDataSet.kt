package com.calvevel.mytrips.graph

import android.content.Context
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.data.BarEntry
import com.calvevel.mytrips.R

/**
 * The placeholder bars of a week without any distance, in a faded colour.
 */
class EmptyTripsBarDataSet(context: Context, entries: List<BarEntry>) : TripsBarDataSet(context, entries) {
    init {
        color = ContextCompat.getColor(context, R.color.mytrips_bar_empty)
    }
}
