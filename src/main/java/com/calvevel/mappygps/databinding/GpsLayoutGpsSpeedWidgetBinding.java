/*
 * Binds the speed readout views of the gps_layout_gps_speed_widget layout: a container plus three
 * text views for speed, limit and unit. inflate adds the layout's views directly into a
 * caller-supplied parent and hands that parent to bind, so the parent, not a new view, is the
 * root. bind looks the four views up in a fixed order and throws on the first one that is absent.
 */
package com.calvevel.mappygps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.calvevel.mappygps.R;

public final class GpsLayoutGpsSpeedWidgetBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final LinearLayout fragmentGpsCurrentSpeedContainer;

  @NonNull
  public final TextView fragmentGpsSpeed;

  @NonNull
  public final TextView fragmentGpsSpeedLimit;

  @NonNull
  public final TextView fragmentGpsSpeedUnit;

  public GpsLayoutGpsSpeedWidgetBinding(@NonNull View rootView,
      @NonNull LinearLayout fragmentGpsCurrentSpeedContainer, @NonNull TextView fragmentGpsSpeed,
      @NonNull TextView fragmentGpsSpeedLimit, @NonNull TextView fragmentGpsSpeedUnit) {
    this.rootView = rootView;
    this.fragmentGpsCurrentSpeedContainer = fragmentGpsCurrentSpeedContainer;
    this.fragmentGpsSpeed = fragmentGpsSpeed;
    this.fragmentGpsSpeedLimit = fragmentGpsSpeedLimit;
    this.fragmentGpsSpeedUnit = fragmentGpsSpeedUnit;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static GpsLayoutGpsSpeedWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parameter is marked NonNull, but this check still turns a null parent into an immediate
    // NullPointerException with the message "parent" before inflating.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches to parent at once. bind then searches the whole parent, so a view already there
    // with one of these ids may be returned in place of the new one.
    inflater.inflate(R.layout.gps_layout_gps_speed_widget, parent);
    return bind(parent);
  }

  @NonNull
  public static GpsLayoutGpsSpeedWidgetBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view, whose id is then reported.
    int id;
    missingId: {
      id = R.id.fragment_gps_current_speed_container;
      LinearLayout fragmentGpsCurrentSpeedContainer = (LinearLayout) rootView.findViewById(id);
      if (fragmentGpsCurrentSpeedContainer == null) {
        break missingId;
      }

      id = R.id.fragment_gps_speed;
      TextView fragmentGpsSpeed = (TextView) rootView.findViewById(id);
      if (fragmentGpsSpeed == null) {
        break missingId;
      }

      id = R.id.fragment_gps_speed_limit;
      TextView fragmentGpsSpeedLimit = (TextView) rootView.findViewById(id);
      if (fragmentGpsSpeedLimit == null) {
        break missingId;
      }

      id = R.id.fragment_gps_speed_unit;
      TextView fragmentGpsSpeedUnit = (TextView) rootView.findViewById(id);
      if (fragmentGpsSpeedUnit == null) {
        break missingId;
      }

      return new GpsLayoutGpsSpeedWidgetBinding(rootView, fragmentGpsCurrentSpeedContainer,
          fragmentGpsSpeed, fragmentGpsSpeedLimit, fragmentGpsSpeedUnit);
    }
    // Reached only by a break, so id holds the first absent view. If only fragment_gps_speed_unit
    // were missing, the three earlier lookups succeed and its name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
