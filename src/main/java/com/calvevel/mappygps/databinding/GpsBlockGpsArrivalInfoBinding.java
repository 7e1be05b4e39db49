/*
 * Holds direct references to the views of the arrival-info layout: a RelativeLayout root with an
 * arrival label, an ETA container, a separator, a time-and-distance label and a TimelineContainer.
 * inflate builds the layout and hands its root to bind. bind looks up each child by ID once and
 * throws if any is absent, so callers reach the views through final fields instead of repeating
 * lookups.
 */
package com.calvevel.mappygps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvevel.mappygps.R;
import com.calvevel.mappygps.ui.view.subHeader.timeline.TimelineContainer;

public final class GpsBlockGpsArrivalInfoBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView fragmentGpsHeaderEtaArrival;

  @NonNull
  public final RelativeLayout fragmentGpsHeaderEtaContainer;

  @NonNull
  public final View fragmentGpsHeaderEtaSeparator;

  @NonNull
  public final TextView fragmentGpsHeaderEtaTimeAndDistance;

  @NonNull
  public final TimelineContainer timeline;

  /**
   * Stores the views as given, without checking them; bind is the path that checks each one is
   * present.
   */
  public GpsBlockGpsArrivalInfoBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView fragmentGpsHeaderEtaArrival,
      @NonNull RelativeLayout fragmentGpsHeaderEtaContainer,
      @NonNull View fragmentGpsHeaderEtaSeparator,
      @NonNull TextView fragmentGpsHeaderEtaTimeAndDistance,
      @NonNull TimelineContainer timeline) {
    this.rootView = rootView;
    this.fragmentGpsHeaderEtaArrival = fragmentGpsHeaderEtaArrival;
    this.fragmentGpsHeaderEtaContainer = fragmentGpsHeaderEtaContainer;
    this.fragmentGpsHeaderEtaSeparator = fragmentGpsHeaderEtaSeparator;
    this.fragmentGpsHeaderEtaTimeAndDistance = fragmentGpsHeaderEtaTimeAndDistance;
    this.timeline = timeline;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GpsBlockGpsArrivalInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false even when a parent is given, so the parent only supplies
   * layout params. When attachToParent is true, addView attaches the root afterwards, and the root
   * is bound either way.
   */
  @NonNull
  public static GpsBlockGpsArrivalInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.gps_block_gps_arrival_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GpsBlockGpsArrivalInfoBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block with id still holding the ID just
    // tried. The error below therefore names the first missing view, in the order listed here.
    missingId: {
      id = R.id.fragment_gps_header_eta_arrival;
      TextView fragmentGpsHeaderEtaArrival = rootView.findViewById(id);
      if (fragmentGpsHeaderEtaArrival == null) {
        break missingId;
      }

      id = R.id.fragment_gps_header_eta_container;
      RelativeLayout fragmentGpsHeaderEtaContainer = rootView.findViewById(id);
      if (fragmentGpsHeaderEtaContainer == null) {
        break missingId;
      }

      id = R.id.fragment_gps_header_eta_separator;
      View fragmentGpsHeaderEtaSeparator = rootView.findViewById(id);
      if (fragmentGpsHeaderEtaSeparator == null) {
        break missingId;
      }

      id = R.id.fragment_gps_header_eta_time_and_distance;
      TextView fragmentGpsHeaderEtaTimeAndDistance = rootView.findViewById(id);
      if (fragmentGpsHeaderEtaTimeAndDistance == null) {
        break missingId;
      }

      id = R.id.timeline;
      TimelineContainer timeline = rootView.findViewById(id);
      if (timeline == null) {
        break missingId;
      }

      // The root is cast without a check. A root that is not a RelativeLayout fails here with
      // ClassCastException rather than with the missing-view error.
      return new GpsBlockGpsArrivalInfoBinding((RelativeLayout) rootView,
          fragmentGpsHeaderEtaArrival, fragmentGpsHeaderEtaContainer, fragmentGpsHeaderEtaSeparator,
          fragmentGpsHeaderEtaTimeAndDistance, timeline);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, which makes the
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
