/*
 * Binds the loading_layout tree: two shimmer containers and seven plain views, all required.
 * Besides its own inflate methods, it is bound by ActivityMyTripsBinding.bind on the view found
 * under R.id.loading_view, so a child missing here also stops binding of that screen. bind
 * resolves the nine IDs in order and throws naming the first absent one.
 */
package com.calvevel.mytrips.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.calvevel.mytrips.R;

public final class LoadingLayoutBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * bind casts the views at the two shimmer IDs, so another widget type there raises
   * ClassCastException.
   */
  @NonNull
  public final ShimmerFrameLayout graphCardviewShimmer;

  @NonNull
  public final ShimmerFrameLayout totalCardviewShimmer;

  /**
   * view1 to view7 are typed as plain View, so bind only checks that each ID exists, not its
   * widget class.
   */
  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  @NonNull
  public final View view3;

  @NonNull
  public final View view4;

  @NonNull
  public final View view5;

  @NonNull
  public final View view6;

  @NonNull
  public final View view7;

  public LoadingLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShimmerFrameLayout graphCardviewShimmer,
      @NonNull ShimmerFrameLayout totalCardviewShimmer, @NonNull View view1, @NonNull View view2,
      @NonNull View view3, @NonNull View view4, @NonNull View view5, @NonNull View view6,
      @NonNull View view7) {
    this.rootView = rootView;
    this.graphCardviewShimmer = graphCardviewShimmer;
    this.totalCardviewShimmer = totalCardviewShimmer;
    this.view1 = view1;
    this.view2 = view2;
    this.view3 = view3;
    this.view4 = view4;
    this.view5 = view5;
    this.view6 = view6;
    this.view7 = view7;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // When this is bound as an included child, it returns the view found under loading_view in the
    // parent layout, not a new inflation.
    return rootView;
  }

  @NonNull
  public static LoadingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.loading_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingLayoutBinding bind(@NonNull View rootView) {
    // Holds the binding name of the first required view that is not found.
    String missingId;
    // The nine lookups run in field order and stop at the first failure. For example, with view4
    // and view6 absent, the break happens at view4 and the message ends with "view4".
    missingId: {
      missingId = "graphCardviewShimmer";
      ShimmerFrameLayout graphCardviewShimmer = (ShimmerFrameLayout) rootView.findViewById(R.id.graph_cardview_shimmer);
      if (graphCardviewShimmer == null) {
        break missingId;
      }

      missingId = "totalCardviewShimmer";
      ShimmerFrameLayout totalCardviewShimmer = (ShimmerFrameLayout) rootView.findViewById(R.id.total_cardview_shimmer);
      if (totalCardviewShimmer == null) {
        break missingId;
      }

      missingId = "view1";
      View view1 = rootView.findViewById(R.id.view1);
      if (view1 == null) {
        break missingId;
      }

      missingId = "view2";
      View view2 = rootView.findViewById(R.id.view2);
      if (view2 == null) {
        break missingId;
      }

      missingId = "view3";
      View view3 = rootView.findViewById(R.id.view3);
      if (view3 == null) {
        break missingId;
      }

      missingId = "view4";
      View view4 = rootView.findViewById(R.id.view4);
      if (view4 == null) {
        break missingId;
      }

      missingId = "view5";
      View view5 = rootView.findViewById(R.id.view5);
      if (view5 == null) {
        break missingId;
      }

      missingId = "view6";
      View view6 = rootView.findViewById(R.id.view6);
      if (view6 == null) {
        break missingId;
      }

      missingId = "view7";
      View view7 = rootView.findViewById(R.id.view7);
      if (view7 == null) {
        break missingId;
      }

      // The root passed in must be a ConstraintLayout; this also applies to the included
      // loading_view, since the same bind runs on it.
      return new LoadingLayoutBinding((ConstraintLayout) rootView, graphCardviewShimmer,
          totalCardviewShimmer, view1, view2, view3, view4, view5, view6, view7);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
