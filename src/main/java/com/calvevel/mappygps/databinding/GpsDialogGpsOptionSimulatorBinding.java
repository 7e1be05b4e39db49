/*
 * Wraps the simulator-option dialog layout, a LinearLayout root holding a factor TextView and a
 * SeekBar. inflate passes the new root to bind. bind finds both children by ID and throws a
 * NullPointerException naming the missing one if either is absent. Otherwise it returns an object
 * whose final fields point straight at those views.
 */
package com.calvevel.mappygps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvevel.mappygps.R;

public final class GpsDialogGpsOptionSimulatorBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView gpsOptionSimulatorFactor;

  @NonNull
  public final SeekBar gpsSeekbarOptionSimulatorFactor;

  public GpsDialogGpsOptionSimulatorBinding(@NonNull LinearLayout rootView,
      @NonNull TextView gpsOptionSimulatorFactor,
      @NonNull SeekBar gpsSeekbarOptionSimulatorFactor) {
    this.rootView = rootView;
    this.gpsOptionSimulatorFactor = gpsOptionSimulatorFactor;
    this.gpsSeekbarOptionSimulatorFactor = gpsSeekbarOptionSimulatorFactor;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GpsDialogGpsOptionSimulatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GpsDialogGpsOptionSimulatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. With attachToRoot false the inflater returns
    // the layout's own root rather than the parent, which is what bind expects.
    View root = inflater.inflate(R.layout.gps_dialog_gps_option_simulator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GpsDialogGpsOptionSimulatorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in field order, and id is reassigned before each one. After a break it names
      // the view that was not found: a missing SeekBar reports its own ID, not the TextView's.
      id = R.id.gps_option_simulator_factor;
      TextView gpsOptionSimulatorFactor = rootView.findViewById(id);
      if (gpsOptionSimulatorFactor == null) {
        break missingId;
      }

      id = R.id.gps_seekbar_option_simulator_factor;
      SeekBar gpsSeekbarOptionSimulatorFactor = rootView.findViewById(id);
      if (gpsSeekbarOptionSimulatorFactor == null) {
        break missingId;
      }

      return new GpsDialogGpsOptionSimulatorBinding((LinearLayout) rootView,
          gpsOptionSimulatorFactor, gpsSeekbarOptionSimulatorFactor);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
