/*
 * Binds the gps_layout_timeline_container layout: start and end icons plus a TimelinePositionView
 * and a TimelineView, all added straight into a caller's parent. inflate attaches the views to
 * that parent and calls bind on it, making the parent the root. bind resolves the four ids in
 * order and throws a NullPointerException naming the first id it cannot find. Each field is final,
 * so a binding keeps pointing at the views found at bind time.
 */
package com.calvevel.mappygps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView;
import com.calvevel.mappygps.R;
import com.calvevel.mappygps.ui.view.subHeader.timeline.TimelinePositionView;
import com.calvevel.mappygps.ui.view.subHeader.timeline.TimelineView;

public final class GpsLayoutTimelineContainerBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final AutoMappedImageView timelineContainerEndIcon;

  @NonNull
  public final AutoMappedImageView timelineContainerStartIcon;

  @NonNull
  public final TimelinePositionView timelinePositionView;

  @NonNull
  public final TimelineView timelineView;

  public GpsLayoutTimelineContainerBinding(@NonNull View rootView,
      @NonNull AutoMappedImageView timelineContainerEndIcon,
      @NonNull AutoMappedImageView timelineContainerStartIcon,
      @NonNull TimelinePositionView timelinePositionView, @NonNull TimelineView timelineView) {
    this.rootView = rootView;
    this.timelineContainerEndIcon = timelineContainerEndIcon;
    this.timelineContainerStartIcon = timelineContainerStartIcon;
    this.timelinePositionView = timelinePositionView;
    this.timelineView = timelineView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static GpsLayoutTimelineContainerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // This explicit null check throws a NullPointerException with the message "parent" before
    // inflation, because the layout's views must be added to an existing container.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root, the two-argument inflate attaches the views. bind then searches all of
    // parent, so a view already there that shares an id may be matched first.
    inflater.inflate(R.layout.gps_layout_timeline_container, parent);
    return bind(parent);
  }

  @NonNull
  public static GpsLayoutTimelineContainerBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view, whose id is then reported.
    int id;
    missingId: {
      id = R.id.timeline_container_end_icon;
      AutoMappedImageView timelineContainerEndIcon = (AutoMappedImageView) rootView.findViewById(id);
      if (timelineContainerEndIcon == null) {
        break missingId;
      }

      id = R.id.timeline_container_start_icon;
      AutoMappedImageView timelineContainerStartIcon = (AutoMappedImageView) rootView.findViewById(id);
      if (timelineContainerStartIcon == null) {
        break missingId;
      }

      id = R.id.timeline_position_view;
      // The cast requires the view with this id to be a TimelinePositionView. Any other type
      // throws ClassCastException, not the missing-view error.
      TimelinePositionView timelinePositionView = (TimelinePositionView) rootView.findViewById(id);
      if (timelinePositionView == null) {
        break missingId;
      }

      id = R.id.timeline_view;
      TimelineView timelineView = (TimelineView) rootView.findViewById(id);
      if (timelineView == null) {
        break missingId;
      }

      return new GpsLayoutTimelineContainerBinding(rootView, timelineContainerEndIcon,
          timelineContainerStartIcon, timelinePositionView, timelineView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
