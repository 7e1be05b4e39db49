/*
 * Exposes the overlay screen's views: a ConstraintLayout root, a FragmentContainerView and a
 * ToolUI view. bind fills guiContainer and toolUI by ID lookup and reuses the root for
 * navigationLayout, so rootView and navigationLayout refer to the same object. If a lookup fails,
 * bind throws naming the first missing ID.
 */
package com.calvevel.mappygps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.calvevel.mappygps.R;
import com.calvevel.mappygps.utils.tools.ToolUI;

public final class GpsFragmentCalvevelGpsOverlayBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView guiContainer;

  @NonNull
  public final ConstraintLayout navigationLayout;

  @NonNull
  public final ToolUI toolUI;

  public GpsFragmentCalvevelGpsOverlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView guiContainer, @NonNull ConstraintLayout navigationLayout,
      @NonNull ToolUI toolUI) {
    this.rootView = rootView;
    this.guiContainer = guiContainer;
    this.navigationLayout = navigationLayout;
    this.toolUI = toolUI;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GpsFragmentCalvevelGpsOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GpsFragmentCalvevelGpsOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from the parent if one is given. Attachment happens only through addView
    // below, so inflate's return value stays the layout root.
    View root = inflater.inflate(R.layout.gps_fragment_calvevel_gps_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GpsFragmentCalvevelGpsOverlayBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast to ConstraintLayout sits between the two lookups. A missing guiContainer is
      // reported first, but a wrong root type throws ClassCastException before toolUI is checked.
      id = R.id.gui_container;
      FragmentContainerView guiContainer = rootView.findViewById(id);
      if (guiContainer == null) {
        break missingId;
      }

      // The root layout itself is the navigation layout.
      ConstraintLayout navigationLayout = (ConstraintLayout) rootView;

      id = R.id.toolUI;
      ToolUI toolUI = rootView.findViewById(id);
      if (toolUI == null) {
        break missingId;
      }

      return new GpsFragmentCalvevelGpsOverlayBinding((ConstraintLayout) rootView, guiContainer,
          navigationLayout, toolUI);
    }
    // Here id holds either gui_container or toolUI, whichever lookup broke out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
