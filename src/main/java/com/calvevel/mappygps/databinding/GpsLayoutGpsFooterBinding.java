/*
 * Gives typed access to the views of the gps_layout_gps_footer layout, whose root is a
 * NestedScrollView. inflate builds the tree, and bind looks up eight child views by id, failing on
 * the first absent one. The root itself fills both rootView and gpsHudContentBottomSheet.
 * Instances hold only final references, so each binding stays tied to the one tree it was built
 * from.
 */
package com.calvevel.mappygps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView;
import com.calvevel.mappygps.R;

public final class GpsLayoutGpsFooterBinding implements ViewBinding {
  @NonNull
  public final NestedScrollView rootView;

  @NonNull
  public final FrameLayout fragmentGpsBottom;

  @NonNull
  public final TextView fragmentGpsClose;

  @NonNull
  public final AutoMappedImageView fragmentGpsCustomImage;

  @NonNull
  public final LinearLayout fragmentGpsNavigationRecenter;

  @NonNull
  public final AutoMappedImageView fragmentGpsSettingsImage;

  @NonNull
  public final View gpsBottomSeparatorView;

  /**
   * Same object as rootView: bind assigns the root here rather than looking it up, so this field
   * has no separate id check.
   */
  @NonNull
  public final NestedScrollView gpsHudContentBottomSheet;

  @NonNull
  public final AutoMappedImageView recenterImageview;

  @NonNull
  public final AppCompatTextView recenterTextview;

  public GpsLayoutGpsFooterBinding(@NonNull NestedScrollView rootView,
      @NonNull FrameLayout fragmentGpsBottom, @NonNull TextView fragmentGpsClose,
      @NonNull AutoMappedImageView fragmentGpsCustomImage,
      @NonNull LinearLayout fragmentGpsNavigationRecenter,
      @NonNull AutoMappedImageView fragmentGpsSettingsImage, @NonNull View gpsBottomSeparatorView,
      @NonNull NestedScrollView gpsHudContentBottomSheet,
      @NonNull AutoMappedImageView recenterImageview, @NonNull AppCompatTextView recenterTextview) {
    this.rootView = rootView;
    this.fragmentGpsBottom = fragmentGpsBottom;
    this.fragmentGpsClose = fragmentGpsClose;
    this.fragmentGpsCustomImage = fragmentGpsCustomImage;
    this.fragmentGpsNavigationRecenter = fragmentGpsNavigationRecenter;
    this.fragmentGpsSettingsImage = fragmentGpsSettingsImage;
    this.gpsBottomSeparatorView = gpsBottomSeparatorView;
    this.gpsHudContentBottomSheet = gpsHudContentBottomSheet;
    this.recenterImageview = recenterImageview;
    this.recenterTextview = recenterTextview;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static GpsLayoutGpsFooterBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets default layout params and is not attached; the caller
    // must add getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GpsLayoutGpsFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attachToParent is true, so parent only supplies layout
    // params here and the explicit addView below does the attaching. Passing attachToParent true
    // with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.gps_layout_gps_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GpsLayoutGpsFooterBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view, whose id is then reported.
    int id;
    missingId: {
      id = R.id.fragment_gps_bottom;
      FrameLayout fragmentGpsBottom = (FrameLayout) rootView.findViewById(id);
      if (fragmentGpsBottom == null) {
        break missingId;
      }

      id = R.id.fragment_gps_close;
      TextView fragmentGpsClose = (TextView) rootView.findViewById(id);
      if (fragmentGpsClose == null) {
        break missingId;
      }

      id = R.id.fragment_gps_custom_image;
      AutoMappedImageView fragmentGpsCustomImage = (AutoMappedImageView) rootView.findViewById(id);
      if (fragmentGpsCustomImage == null) {
        break missingId;
      }

      id = R.id.fragment_gps_navigation_recenter;
      LinearLayout fragmentGpsNavigationRecenter = (LinearLayout) rootView.findViewById(id);
      if (fragmentGpsNavigationRecenter == null) {
        break missingId;
      }

      id = R.id.fragment_gps_settings_image;
      AutoMappedImageView fragmentGpsSettingsImage = (AutoMappedImageView) rootView.findViewById(id);
      if (fragmentGpsSettingsImage == null) {
        break missingId;
      }

      id = R.id.gps_bottom_separator_view;
      // No cast is needed, because findViewById already returns View, which matches the field
      // type, so any widget with this id passes.
      View gpsBottomSeparatorView = rootView.findViewById(id);
      if (gpsBottomSeparatorView == null) {
        break missingId;
      }

      // Taken from the root without a lookup, so this step cannot break out of the block. id still
      // holds the separator's id until the next assignment.
      NestedScrollView gpsHudContentBottomSheet = (NestedScrollView) rootView;

      id = R.id.recenter_imageview;
      AutoMappedImageView recenterImageview = (AutoMappedImageView) rootView.findViewById(id);
      if (recenterImageview == null) {
        break missingId;
      }

      id = R.id.recenter_textview;
      AppCompatTextView recenterTextview = (AppCompatTextView) rootView.findViewById(id);
      if (recenterTextview == null) {
        break missingId;
      }

      // Casting the root to NestedScrollView requires the layout's top element to be one.
      // Otherwise ClassCastException is thrown instead of the missing-view error.
      return new GpsLayoutGpsFooterBinding((NestedScrollView) rootView, fragmentGpsBottom,
          fragmentGpsClose, fragmentGpsCustomImage, fragmentGpsNavigationRecenter,
          fragmentGpsSettingsImage, gpsBottomSeparatorView, gpsHudContentBottomSheet,
          recenterImageview, recenterTextview);
    }
    // Only reached through a break, so id names the first absent view. If recenter_imageview were
    // the only one missing, the message would end with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
