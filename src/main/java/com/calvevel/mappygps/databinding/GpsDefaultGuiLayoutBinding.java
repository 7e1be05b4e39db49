/*
 * Binds a layout whose FrameLayout root has no child views referenced, so the binding only exposes
 * that root through getRoot after inflate or bind.
 */
package com.calvevel.mappygps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvevel.mappygps.R;

public final class GpsDefaultGuiLayoutBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  public GpsDefaultGuiLayoutBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GpsDefaultGuiLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GpsDefaultGuiLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.gps_default_gui_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GpsDefaultGuiLayoutBinding bind(@NonNull View rootView) {
    // Without this check, a null root would pass the cast below and yield a binding holding null.
    // Here it fails at once with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new GpsDefaultGuiLayoutBinding((FrameLayout) rootView);
  }
}
