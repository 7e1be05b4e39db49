/*
 * Wraps the views of the gps_include_tool_ui layout, a RelativeLayout holding six
 * FloatingActionButtons, so callers reach each button through a typed field instead of repeated
 * lookups. Callers either use inflate, which creates the view tree and hands it to bind, or call
 * bind directly on a tree that already exists. bind resolves every id, casts each result and
 * builds the instance. All fields are final and set once in the constructor, so an instance always
 * points at one fixed tree.
 */
package com.calvevel.mappygps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calvevel.mappygps.R;

public final class GpsIncludeToolUiBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton dangerzone;

  @NonNull
  public final FloatingActionButton fastestRoute;

  @NonNull
  public final FloatingActionButton offroute;

  @NonNull
  public final FloatingActionButton parentTools;

  @NonNull
  public final FloatingActionButton settingsSimulator;

  @NonNull
  public final FloatingActionButton simulate;

  public GpsIncludeToolUiBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton dangerzone, @NonNull FloatingActionButton fastestRoute,
      @NonNull FloatingActionButton offroute, @NonNull FloatingActionButton parentTools,
      @NonNull FloatingActionButton settingsSimulator, @NonNull FloatingActionButton simulate) {
    this.rootView = rootView;
    this.dangerzone = dangerzone;
    this.fastestRoute = fastestRoute;
    this.offroute = offroute;
    this.parentTools = parentTools;
    this.settingsSimulator = settingsSimulator;
    this.simulate = simulate;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GpsIncludeToolUiBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets default layout params and stays detached, so the
    // caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GpsIncludeToolUiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply layout params for the root while the
    // check below decides attachment. Passing attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.gps_include_tool_ui, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GpsIncludeToolUiBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view, whose id is then reported.
    int id;
    missingId: {
      id = R.id.dangerzone;
      FloatingActionButton dangerzone = (FloatingActionButton) rootView.findViewById(id);
      if (dangerzone == null) {
        break missingId;
      }

      id = R.id.fastestRoute;
      FloatingActionButton fastestRoute = (FloatingActionButton) rootView.findViewById(id);
      if (fastestRoute == null) {
        break missingId;
      }

      id = R.id.offroute;
      FloatingActionButton offroute = (FloatingActionButton) rootView.findViewById(id);
      if (offroute == null) {
        break missingId;
      }

      id = R.id.parent_tools;
      FloatingActionButton parentTools = (FloatingActionButton) rootView.findViewById(id);
      if (parentTools == null) {
        break missingId;
      }

      id = R.id.settingsSimulator;
      FloatingActionButton settingsSimulator = (FloatingActionButton) rootView.findViewById(id);
      if (settingsSimulator == null) {
        break missingId;
      }

      id = R.id.simulate;
      FloatingActionButton simulate = (FloatingActionButton) rootView.findViewById(id);
      if (simulate == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout. Any other root type throws
      // ClassCastException rather than the missing-view error.
      return new GpsIncludeToolUiBinding((RelativeLayout) rootView, dangerzone, fastestRoute,
          offroute, parentTools, settingsSimulator, simulate);
    }
    // getResourceName turns the numeric id into its full resource name, so the message names the
    // first absent view. For example, it names the offroute button when dangerzone and
    // fastestRoute were both found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
