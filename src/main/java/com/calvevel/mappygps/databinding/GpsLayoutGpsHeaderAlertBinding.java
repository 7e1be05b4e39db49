/*
 * Gives typed access to the views of the gps_layout_gps_header_alert layout, rooted at a
 * RelativeLayout and holding the alert's button, container, icon, title and description. inflate
 * creates the tree and passes it to bind, which looks up five children by id and stops at the
 * first one that is absent. The root fills two fields, rootView and layoutGpsAlertContent, so both
 * point at the same view.
 */
package com.calvevel.mappygps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView;
import com.calvevel.mappygps.R;

public final class GpsLayoutGpsHeaderAlertBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final Button layoutGpsAlertButton;

  @NonNull
  public final LinearLayout layoutGpsAlertContainer;

  /**
   * Refers to the same RelativeLayout as rootView; bind never looks it up by id.
   */
  @NonNull
  public final RelativeLayout layoutGpsAlertContent;

  @NonNull
  public final TextView layoutGpsAlertDescription;

  @NonNull
  public final AutoMappedImageView layoutGpsAlertIcon;

  @NonNull
  public final TextView layoutGpsAlertTitle;

  public GpsLayoutGpsHeaderAlertBinding(@NonNull RelativeLayout rootView,
      @NonNull Button layoutGpsAlertButton, @NonNull LinearLayout layoutGpsAlertContainer,
      @NonNull RelativeLayout layoutGpsAlertContent, @NonNull TextView layoutGpsAlertDescription,
      @NonNull AutoMappedImageView layoutGpsAlertIcon, @NonNull TextView layoutGpsAlertTitle) {
    this.rootView = rootView;
    this.layoutGpsAlertButton = layoutGpsAlertButton;
    this.layoutGpsAlertContainer = layoutGpsAlertContainer;
    this.layoutGpsAlertContent = layoutGpsAlertContent;
    this.layoutGpsAlertDescription = layoutGpsAlertDescription;
    this.layoutGpsAlertIcon = layoutGpsAlertIcon;
    this.layoutGpsAlertTitle = layoutGpsAlertTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GpsLayoutGpsHeaderAlertBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is built with default layout params and left detached, so the
    // caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GpsLayoutGpsHeaderAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and then calling addView keeps parent's layout params on the root while
    // attachment follows attachToParent. Passing true with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.gps_layout_gps_header_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GpsLayoutGpsHeaderAlertBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view, whose id is then reported.
    int id;
    missingId: {
      id = R.id.layout_gps_alert_button;
      Button layoutGpsAlertButton = (Button) rootView.findViewById(id);
      if (layoutGpsAlertButton == null) {
        break missingId;
      }

      id = R.id.layout_gps_alert_container;
      LinearLayout layoutGpsAlertContainer = (LinearLayout) rootView.findViewById(id);
      if (layoutGpsAlertContainer == null) {
        break missingId;
      }

      // The root stands in for the content view without a lookup, so this step never breaks out.
      // The cast throws ClassCastException if the root is not a RelativeLayout.
      RelativeLayout layoutGpsAlertContent = (RelativeLayout) rootView;

      id = R.id.layout_gps_alert_description;
      TextView layoutGpsAlertDescription = (TextView) rootView.findViewById(id);
      if (layoutGpsAlertDescription == null) {
        break missingId;
      }

      id = R.id.layout_gps_alert_icon;
      AutoMappedImageView layoutGpsAlertIcon = (AutoMappedImageView) rootView.findViewById(id);
      if (layoutGpsAlertIcon == null) {
        break missingId;
      }

      id = R.id.layout_gps_alert_title;
      TextView layoutGpsAlertTitle = (TextView) rootView.findViewById(id);
      if (layoutGpsAlertTitle == null) {
        break missingId;
      }

      return new GpsLayoutGpsHeaderAlertBinding((RelativeLayout) rootView, layoutGpsAlertButton,
          layoutGpsAlertContainer, layoutGpsAlertContent, layoutGpsAlertDescription,
          layoutGpsAlertIcon, layoutGpsAlertTitle);
    }
    // id still holds the value set just before the failing lookup. For example, a missing title
    // reports the full resource name of layout_gps_alert_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
