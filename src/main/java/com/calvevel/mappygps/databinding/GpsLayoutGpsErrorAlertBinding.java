/*
 * Binds the progress bar and text of the gps_layout_gps_error_alert layout, whose views are
 * inflated straight into a caller-supplied parent that then serves as the binding's root. inflate
 * adds the views and passes the parent to bind, which looks both views up by id.
 */
package com.calvevel.mappygps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.calvevel.calvevel_common_ui.views.CalvevelProgressBar;
import com.calvevel.mappygps.R;

public final class GpsLayoutGpsErrorAlertBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final CalvevelProgressBar layoutGpsAlertProgressBar;

  @NonNull
  public final TextView layoutGpsAlertText;

  public GpsLayoutGpsErrorAlertBinding(@NonNull View rootView,
      @NonNull CalvevelProgressBar layoutGpsAlertProgressBar, @NonNull TextView layoutGpsAlertText) {
    this.rootView = rootView;
    this.layoutGpsAlertProgressBar = layoutGpsAlertProgressBar;
    this.layoutGpsAlertText = layoutGpsAlertText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static GpsLayoutGpsErrorAlertBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with the message "parent" before any inflation, since this layout's views can
    // only be added into an existing container.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the new views to parent. bind then searches the whole
    // parent, so a view already in parent with one of these ids may be found instead of the new
    // one.
    inflater.inflate(R.layout.gps_layout_gps_error_alert, parent);
    return bind(parent);
  }

  @NonNull
  public static GpsLayoutGpsErrorAlertBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view, whose id is then reported.
    int id;
    missingId: {
      id = R.id.layout_gps_alert_progress_bar;
      CalvevelProgressBar layoutGpsAlertProgressBar = (CalvevelProgressBar) rootView.findViewById(id);
      if (layoutGpsAlertProgressBar == null) {
        break missingId;
      }

      id = R.id.layout_gps_alert_text;
      TextView layoutGpsAlertText = (TextView) rootView.findViewById(id);
      if (layoutGpsAlertText == null) {
        break missingId;
      }

      return new GpsLayoutGpsErrorAlertBinding(rootView, layoutGpsAlertProgressBar,
          layoutGpsAlertText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
