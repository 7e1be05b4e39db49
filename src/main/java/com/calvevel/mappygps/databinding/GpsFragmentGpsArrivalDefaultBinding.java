/*
 * Binds a FrameLayout root and its single arrival-label TextView. inflate creates the layout, and
 * bind checks that the label exists before building the object, otherwise throwing a
 * NullPointerException that names its resource.
 */
package com.calvevel.mappygps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvevel.mappygps.R;

public final class GpsFragmentGpsArrivalDefaultBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView labelArrival;

  public GpsFragmentGpsArrivalDefaultBinding(@NonNull FrameLayout rootView,
      @NonNull TextView labelArrival) {
    this.rootView = rootView;
    this.labelArrival = labelArrival;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GpsFragmentGpsArrivalDefaultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GpsFragmentGpsArrivalDefaultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root to be bound. When
    // attachToParent is true, the root is added to parent afterwards.
    View root = inflater.inflate(R.layout.gps_fragment_gps_arrival_default, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GpsFragmentGpsArrivalDefaultBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.label_arrival;
      TextView labelArrival = rootView.findViewById(id);
      if (labelArrival == null) {
        break missingId;
      }

      // The FrameLayout cast is made only after the label is found, so a missing label is reported
      // by name before any root type mismatch.
      return new GpsFragmentGpsArrivalDefaultBinding((FrameLayout) rootView, labelArrival);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
