/*
 * Binds the fragment_request_location_permission layout, exposing as final fields its title and
 * message text views, its accept and deny buttons and an animation view. The inflate overloads
 * build the view tree and pass its root to bind. bind resolves the five IDs in field order and
 * either builds the instance or throws naming the first absent view.
 */
package com.calvevel.mytrips.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.calvevel.mytrips.R;

public final class FragmentRequestLocationPermissionBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView messageRequestPermissionTextview;

  @NonNull
  public final Button requestPermissionAcceptButton;

  @NonNull
  public final Button requestPermissionDenyButton;

  /**
   * bind casts whatever view carries request_rgp_anim to LottieAnimationView, so a different
   * widget type under that ID throws ClassCastException.
   */
  @NonNull
  public final LottieAnimationView requestRgpAnim;

  @NonNull
  public final TextView titleRequestPermissionTextview;

  /**
   * Takes views that are already resolved; calling it directly bypasses the null checks that bind
   * performs.
   */
  public FragmentRequestLocationPermissionBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView messageRequestPermissionTextview,
      @NonNull Button requestPermissionAcceptButton, @NonNull Button requestPermissionDenyButton,
      @NonNull LottieAnimationView requestRgpAnim,
      @NonNull TextView titleRequestPermissionTextview) {
    this.rootView = rootView;
    this.messageRequestPermissionTextview = messageRequestPermissionTextview;
    this.requestPermissionAcceptButton = requestPermissionAcceptButton;
    this.requestPermissionDenyButton = requestPermissionDenyButton;
    this.requestRgpAnim = requestRgpAnim;
    this.titleRequestPermissionTextview = titleRequestPermissionTextview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRequestLocationPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent is used, and the caller attaches the
    // returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRequestLocationPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_request_location_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRequestLocationPermissionBinding bind(@NonNull View rootView) {
    // Holds the binding name of the first required view that is not found.
    String missingId;
    // Each step records the name before its lookup, so missingId always matches the lookup that
    // just failed. For example, an absent request_permission_deny_button leaves
    // "requestPermissionDenyButton" and the message "Missing required view with ID:
    // requestPermissionDenyButton".
    missingId: {
      missingId = "messageRequestPermissionTextview";
      TextView messageRequestPermissionTextview = (TextView) rootView.findViewById(R.id.message_request_permission_textview);
      if (messageRequestPermissionTextview == null) {
        break missingId;
      }

      missingId = "requestPermissionAcceptButton";
      Button requestPermissionAcceptButton = (Button) rootView.findViewById(R.id.request_permission_accept_button);
      if (requestPermissionAcceptButton == null) {
        break missingId;
      }

      missingId = "requestPermissionDenyButton";
      Button requestPermissionDenyButton = (Button) rootView.findViewById(R.id.request_permission_deny_button);
      if (requestPermissionDenyButton == null) {
        break missingId;
      }

      missingId = "requestRgpAnim";
      LottieAnimationView requestRgpAnim = (LottieAnimationView) rootView.findViewById(R.id.request_rgp_anim);
      if (requestRgpAnim == null) {
        break missingId;
      }

      missingId = "titleRequestPermissionTextview";
      TextView titleRequestPermissionTextview = (TextView) rootView.findViewById(R.id.title_request_permission_textview);
      if (titleRequestPermissionTextview == null) {
        break missingId;
      }

      return new FragmentRequestLocationPermissionBinding((ConstraintLayout) rootView,
          messageRequestPermissionTextview, requestPermissionAcceptButton,
          requestPermissionDenyButton, requestRgpAnim, titleRequestPermissionTextview);
    }
    // Reached only through a break, since the block's last statement returns; the exception is
    // NullPointerException even though no null was dereferenced.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
