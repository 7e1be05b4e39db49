/*
 * Binds the weekly_chart_graph layout, whose content is inflated straight into a caller-supplied
 * parent, and exposes its BarChart as weekChart.
 */
package com.calvevel.mytrips.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.github.mikephil.charting.charts.BarChart;
import com.calvevel.mytrips.R;

public final class WeeklyChartGraphBinding implements ViewBinding {
  /**
   * Typed as View because, when built through inflate, it is the caller's parent rather than a
   * root from the layout.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final BarChart weekChart;

  public WeeklyChartGraphBinding(@NonNull View rootView, @NonNull BarChart weekChart) {
    this.rootView = rootView;
    this.weekChart = weekChart;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static WeeklyChartGraphBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is mandatory: the layout is attached to it during inflation and then searched for
    // the chart.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.weekly_chart_graph, parent);
    // Binding starts at parent, so week_chart is found among parent's descendants and getRoot
    // returns parent itself.
    return bind(parent);
  }

  @NonNull
  public static WeeklyChartGraphBinding bind(@NonNull View rootView) {
    // Holds the binding name of the first required view that is not found.
    String missingId;
    missingId: {
      missingId = "weekChart";
      BarChart weekChart = (BarChart) rootView.findViewById(R.id.week_chart);
      if (weekChart == null) {
        break missingId;
      }

      return new WeeklyChartGraphBinding(rootView, weekChart);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
