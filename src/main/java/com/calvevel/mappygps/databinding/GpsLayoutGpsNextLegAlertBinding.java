/*
 * Binds the text and start button of the gps_layout_gps_next_leg_alert layout, which inflate adds
 * straight into a caller's parent. That parent then becomes the binding's root, and bind searches
 * it for both views.
 */
package com.calvevel.mappygps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import com.calvevel.mappygps.R;

public final class GpsLayoutGpsNextLegAlertBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final TextView layoutNextLegText;

  @NonNull
  public final AppCompatButton startNextLegButton;

  public GpsLayoutGpsNextLegAlertBinding(@NonNull View rootView,
      @NonNull TextView layoutNextLegText, @NonNull AppCompatButton startNextLegButton) {
    this.rootView = rootView;
    this.layoutNextLegText = layoutNextLegText;
    this.startNextLegButton = startNextLegButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static GpsLayoutGpsNextLegAlertBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails with the message "parent" before inflating, since this layout can only be added into
    // an existing container.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent, and passing parent rather than the returned
    // view to bind makes the container the root. A view already in parent with either id may be
    // matched first.
    inflater.inflate(R.layout.gps_layout_gps_next_leg_alert, parent);
    return bind(parent);
  }

  @NonNull
  public static GpsLayoutGpsNextLegAlertBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view, whose id is then reported.
    int id;
    missingId: {
      id = R.id.layout_next_leg_text;
      TextView layoutNextLegText = (TextView) rootView.findViewById(id);
      if (layoutNextLegText == null) {
        break missingId;
      }

      id = R.id.start_next_leg_button;
      AppCompatButton startNextLegButton = (AppCompatButton) rootView.findViewById(id);
      if (startNextLegButton == null) {
        break missingId;
      }

      // rootView is kept as a plain View, so no root cast can fail here, unlike bindings rooted at
      // a fixed layout type.
      return new GpsLayoutGpsNextLegAlertBinding(rootView, layoutNextLegText, startNextLegButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
