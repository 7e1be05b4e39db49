/*
 * Binds the activity_onboarding layout and exposes its TabLayout and ViewPager2 as typed fields.
 * inflate creates the tree and delegates to bind, which checks both IDs in order and throws naming
 * the first one absent.
 */
package com.calvevel.mytrips.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.calvevel.mytrips.R;

public final class ActivityOnboardingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TabLayout onboardingTablayout;

  @NonNull
  public final ViewPager2 onboardingViewpager;

  public ActivityOnboardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TabLayout onboardingTablayout, @NonNull ViewPager2 onboardingViewpager) {
    this.rootView = rootView;
    this.onboardingTablayout = onboardingTablayout;
    this.onboardingViewpager = onboardingViewpager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching is done by addView below, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnboardingBinding bind(@NonNull View rootView) {
    // Holds the binding name of the first required view that is not found.
    String missingId;
    // Lookups run in field order, so when both views are absent the error names
    // onboardingTablayout, the first one checked.
    missingId: {
      missingId = "onboardingTablayout";
      TabLayout onboardingTablayout = (TabLayout) rootView.findViewById(R.id.onboarding_tablayout);
      if (onboardingTablayout == null) {
        break missingId;
      }

      missingId = "onboardingViewpager";
      ViewPager2 onboardingViewpager = (ViewPager2) rootView.findViewById(R.id.onboarding_viewpager);
      if (onboardingViewpager == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ActivityOnboardingBinding((ConstraintLayout) rootView, onboardingTablayout,
          onboardingViewpager);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
