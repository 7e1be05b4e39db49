/*
 * Binds the toolbar layout: inflate loads cui_layout_toolbar, adds it to the parent only if asked,
 * and bind resolves the back image and title views under a ConstraintLayout root. A missing child
 * makes bind throw a NullPointerException naming the absent field.
 */
package com.calvevel.calvevel_common_ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvevel.calvevel_common_ui.R;
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView;

public final class CuiLayoutToolbarBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AutoMappedImageView backImageview;

  @NonNull
  public final TextView titleTextview;

  public CuiLayoutToolbarBinding(@NonNull ConstraintLayout rootView,
      @NonNull AutoMappedImageView backImageview, @NonNull TextView titleTextview) {
    this.rootView = rootView;
    this.backImageview = backImageview;
    this.titleTextview = titleTextview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CuiLayoutToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent with no attach: the returned root is detached and has no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CuiLayoutToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and attaches through addView, so bind receives the layout's own
    // root rather than the parent; attaching requires a non-null parent.
    View root = inflater.inflate(R.layout.cui_layout_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CuiLayoutToolbarBinding bind(@NonNull View rootView) {
    String missingId;
    // A lookup that fails sets missingId and leaves the block; only the complete path returns, so
    // reaching the throw means one view was missing.
    missingId: {
      AutoMappedImageView backImageview = rootView.findViewById(R.id.back_imageview);
      if (backImageview == null) {
        missingId = "backImageview";
        break missingId;
      }

      TextView titleTextview = rootView.findViewById(R.id.title_textview);
      if (titleTextview == null) {
        missingId = "titleTextview";
        break missingId;
      }

      // Fails with ClassCastException if the layout root is not a ConstraintLayout.
      return new CuiLayoutToolbarBinding((ConstraintLayout) rootView, backImageview, titleTextview);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
