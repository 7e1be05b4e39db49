/*
 * Binds the fragment_request_rgpd layout: title and message text, accept and deny buttons and an
 * animation view. bind resolves the five IDs in field order, then either builds the instance or
 * throws naming the first one absent. The inflate overloads create the tree and delegate to bind.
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

public final class FragmentRequestRgpdBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView messageRequestRgpdTextview;

  /**
   * Uses the ID request_rgp_anim, the same one the location permission binding looks up; each bind
   * searches only its own rootView subtree, so the two layouts do not clash.
   */
  @NonNull
  public final LottieAnimationView requestRgpAnim;

  @NonNull
  public final Button requestRgpdAcceptButton;

  @NonNull
  public final Button requestRgpdDenyButton;

  @NonNull
  public final TextView titleRequestRgpdTextview;

  public FragmentRequestRgpdBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView messageRequestRgpdTextview, @NonNull LottieAnimationView requestRgpAnim,
      @NonNull Button requestRgpdAcceptButton, @NonNull Button requestRgpdDenyButton,
      @NonNull TextView titleRequestRgpdTextview) {
    this.rootView = rootView;
    this.messageRequestRgpdTextview = messageRequestRgpdTextview;
    this.requestRgpAnim = requestRgpAnim;
    this.requestRgpdAcceptButton = requestRgpdAcceptButton;
    this.requestRgpdDenyButton = requestRgpdDenyButton;
    this.titleRequestRgpdTextview = titleRequestRgpdTextview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRequestRgpdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRequestRgpdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if present, supplies layout params; attaching is done separately by addView, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_request_rgpd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRequestRgpdBinding bind(@NonNull View rootView) {
    // Holds the binding name of the first required view that is not found.
    String missingId;
    // When several views are missing, only the first in this order is reported; for example, with
    // both buttons absent the message names requestRgpdAcceptButton.
    missingId: {
      missingId = "messageRequestRgpdTextview";
      TextView messageRequestRgpdTextview = (TextView) rootView.findViewById(R.id.message_request_rgpd_textview);
      if (messageRequestRgpdTextview == null) {
        break missingId;
      }

      missingId = "requestRgpAnim";
      LottieAnimationView requestRgpAnim = (LottieAnimationView) rootView.findViewById(R.id.request_rgp_anim);
      if (requestRgpAnim == null) {
        break missingId;
      }

      missingId = "requestRgpdAcceptButton";
      Button requestRgpdAcceptButton = (Button) rootView.findViewById(R.id.request_rgpd_accept_button);
      if (requestRgpdAcceptButton == null) {
        break missingId;
      }

      missingId = "requestRgpdDenyButton";
      Button requestRgpdDenyButton = (Button) rootView.findViewById(R.id.request_rgpd_deny_button);
      if (requestRgpdDenyButton == null) {
        break missingId;
      }

      missingId = "titleRequestRgpdTextview";
      TextView titleRequestRgpdTextview = (TextView) rootView.findViewById(R.id.title_request_rgpd_textview);
      if (titleRequestRgpdTextview == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout throws ClassCastException if the layout root is a
      // different type.
      return new FragmentRequestRgpdBinding((ConstraintLayout) rootView,
          messageRequestRgpdTextview, requestRgpAnim, requestRgpdAcceptButton,
          requestRgpdDenyButton, titleRequestRgpdTextview);
    }
    // Reachable only through a break; the message joins the fixed prefix with the recorded name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
