/*
 * Looks up and holds typed references to the views of the activity_my_trips layout, so callers
 * read fields instead of calling findViewById. The inflate overloads create the view tree and hand
 * its root to bind. bind resolves each required ID in a fixed order, then either builds the
 * instance or throws naming the first view it could not find. The view under loading_view is bound
 * through LoadingLayoutBinding.bind, so that nested layout's required views are checked in the
 * same pass.
 */
package com.calvevel.mytrips.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.calvevel.mytrips.R;
import com.calvevel.mytrips.graph.CircleProgressBar;
import com.calvevel.mytrips.graph.WeeklyTripsChartView;

/**
 * All fields are final and set once in the constructor; bind checks every view for null before
 * calling it, so holders of an instance from bind need no null checks.
 */
public final class ActivityMyTripsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView allDistanceTextview;

  @NonNull
  public final TextView dateTextview;

  @NonNull
  public final TextView emptyTotalTextview;

  @NonNull
  public final WeeklyTripsChartView graphView;

  @NonNull
  public final Group groupView;

  /**
   * Holds a nested binding rather than a View; its getRoot is the view found under
   * R.id.loading_view.
   */
  @NonNull
  public final LoadingLayoutBinding loadingView;

  /**
   * Typed as plain View, so bind checks only that the ID exists, not its widget class.
   */
  @NonNull
  public final View mytripsToolbar;

  @NonNull
  public final CircleProgressBar progressCircular;

  @NonNull
  public final TextView totalTextview;

  @NonNull
  public final TextView totalUnitTextview;

  @NonNull
  public final LinearLayout totalView;

  public ActivityMyTripsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView allDistanceTextview, @NonNull TextView dateTextview,
      @NonNull TextView emptyTotalTextview, @NonNull WeeklyTripsChartView graphView,
      @NonNull Group groupView, @NonNull LoadingLayoutBinding loadingView,
      @NonNull View mytripsToolbar, @NonNull CircleProgressBar progressCircular,
      @NonNull TextView totalTextview, @NonNull TextView totalUnitTextview,
      @NonNull LinearLayout totalView) {
    this.rootView = rootView;
    this.allDistanceTextview = allDistanceTextview;
    this.dateTextview = dateTextview;
    this.emptyTotalTextview = emptyTotalTextview;
    this.graphView = graphView;
    this.groupView = groupView;
    this.loadingView = loadingView;
    this.mytripsToolbar = mytripsToolbar;
    this.progressCircular = progressCircular;
    this.totalTextview = totalTextview;
    this.totalUnitTextview = totalUnitTextview;
    this.totalView = totalView;
  }

  /**
   * Returns the same ConstraintLayout given to the constructor, the top of the bound tree.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyTripsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout params are not resolved against any
    // container and the caller must attach the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyTripsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params; attaching happens separately through
    // addView below, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_my_trips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyTripsBinding bind(@NonNull View rootView) {
    // Holds the binding name of the first required view that is not found.
    String missingId;
    // The labelled block lets any failed lookup jump straight to the throw after it. For example,
    // if date_textview is absent, missingId is "dateTextview" when the break runs, and the message
    // ends with that name.
    missingId: {
      missingId = "allDistanceTextview";
      TextView allDistanceTextview = (TextView) rootView.findViewById(R.id.all_distance_textview);
      if (allDistanceTextview == null) {
        break missingId;
      }

      missingId = "dateTextview";
      TextView dateTextview = (TextView) rootView.findViewById(R.id.date_textview);
      if (dateTextview == null) {
        break missingId;
      }

      missingId = "emptyTotalTextview";
      TextView emptyTotalTextview = (TextView) rootView.findViewById(R.id.empty_total_textview);
      if (emptyTotalTextview == null) {
        break missingId;
      }

      missingId = "graphView";
      WeeklyTripsChartView graphView = (WeeklyTripsChartView) rootView.findViewById(R.id.graph_view);
      if (graphView == null) {
        break missingId;
      }

      missingId = "groupView";
      Group groupView = (Group) rootView.findViewById(R.id.group_view);
      if (groupView == null) {
        break missingId;
      }

      missingId = "loadingView";
      View loadingView = rootView.findViewById(R.id.loading_view);
      if (loadingView == null) {
        break missingId;
      }
      // A child missing inside loading_view makes LoadingLayoutBinding.bind throw with that
      // child's name, before mytripsToolbar is looked up.
      LoadingLayoutBinding binding_loadingView = LoadingLayoutBinding.bind(loadingView);

      missingId = "mytripsToolbar";
      View mytripsToolbar = rootView.findViewById(R.id.mytrips_toolbar);
      if (mytripsToolbar == null) {
        break missingId;
      }

      missingId = "progressCircular";
      CircleProgressBar progressCircular = (CircleProgressBar) rootView.findViewById(R.id.progress_circular);
      if (progressCircular == null) {
        break missingId;
      }

      missingId = "totalTextview";
      TextView totalTextview = (TextView) rootView.findViewById(R.id.total_textview);
      if (totalTextview == null) {
        break missingId;
      }

      missingId = "totalUnitTextview";
      TextView totalUnitTextview = (TextView) rootView.findViewById(R.id.total_unit_textview);
      if (totalUnitTextview == null) {
        break missingId;
      }

      missingId = "totalView";
      LinearLayout totalView = (LinearLayout) rootView.findViewById(R.id.total_view);
      if (totalView == null) {
        break missingId;
      }

      // The cast assumes the root is a ConstraintLayout; any other root type raises
      // ClassCastException here instead of the missing-view error.
      return new ActivityMyTripsBinding((ConstraintLayout) rootView, allDistanceTextview,
          dateTextview, emptyTotalTextview, graphView, groupView, binding_loadingView,
          mytripsToolbar, progressCircular, totalTextview, totalUnitTextview, totalView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
