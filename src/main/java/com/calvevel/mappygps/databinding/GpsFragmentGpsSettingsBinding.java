/*
 * Collects the views of the GPS settings screen: a RelativeLayout root with a LinearLayout
 * container, a header with back icon and title, and four option groups for night mode, speed,
 * traffic and voice instructions. Each group pairs a RelativeLayout with a title TextView, a
 * description TextView and a SwitchCompat. The night mode, speed and traffic groups each add a
 * separator View, and a voiceMuteSeparator is bound as well. inflate creates the layout and passes
 * its root to bind. bind resolves all twenty-four child views by ID and stops at the first missing
 * one with a NullPointerException naming it.
 */
package com.calvevel.mappygps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView;
import com.calvevel.mappygps.R;

public final class GpsFragmentGpsSettingsBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RelativeLayout header;

  @NonNull
  public final AutoMappedImageView headerBackIcon;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final RelativeLayout nightMode;

  @NonNull
  public final TextView nightModeDescriptionTextview;

  @NonNull
  public final View nightModeSeparator;

  @NonNull
  public final TextView nightModeTextview;

  @NonNull
  public final SwitchCompat nightModeValue;

  @NonNull
  public final RelativeLayout speed;

  @NonNull
  public final TextView speedDescriptionTextview;

  @NonNull
  public final View speedSeparator;

  @NonNull
  public final TextView speedTextview;

  @NonNull
  public final SwitchCompat speedValue;

  @NonNull
  public final RelativeLayout traffic;

  @NonNull
  public final TextView trafficDescriptionTextview;

  @NonNull
  public final View trafficSeparator;

  @NonNull
  public final TextView trafficTextview;

  @NonNull
  public final SwitchCompat trafficValue;

  @NonNull
  public final RelativeLayout voiceInstruction;

  @NonNull
  public final TextView voiceInstructionDescriptionTextview;

  @NonNull
  public final TextView voiceInstructionTextview;

  @NonNull
  public final SwitchCompat voiceInstructionValue;

  @NonNull
  public final View voiceMuteSeparator;

  /**
   * Takes twenty-five views by position, and many share a type: nine TextViews, six
   * RelativeLayouts counting the root, four SwitchCompats and four plain Views. Argument order
   * must match field order, because swapping two TextViews still compiles but binds the wrong
   * texts.
   */
  public GpsFragmentGpsSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout container, @NonNull RelativeLayout header,
      @NonNull AutoMappedImageView headerBackIcon, @NonNull TextView headerTitle,
      @NonNull RelativeLayout nightMode, @NonNull TextView nightModeDescriptionTextview,
      @NonNull View nightModeSeparator, @NonNull TextView nightModeTextview,
      @NonNull SwitchCompat nightModeValue, @NonNull RelativeLayout speed,
      @NonNull TextView speedDescriptionTextview, @NonNull View speedSeparator,
      @NonNull TextView speedTextview, @NonNull SwitchCompat speedValue,
      @NonNull RelativeLayout traffic, @NonNull TextView trafficDescriptionTextview,
      @NonNull View trafficSeparator, @NonNull TextView trafficTextview,
      @NonNull SwitchCompat trafficValue, @NonNull RelativeLayout voiceInstruction,
      @NonNull TextView voiceInstructionDescriptionTextview,
      @NonNull TextView voiceInstructionTextview, @NonNull SwitchCompat voiceInstructionValue,
      @NonNull View voiceMuteSeparator) {
    this.rootView = rootView;
    this.container = container;
    this.header = header;
    this.headerBackIcon = headerBackIcon;
    this.headerTitle = headerTitle;
    this.nightMode = nightMode;
    this.nightModeDescriptionTextview = nightModeDescriptionTextview;
    this.nightModeSeparator = nightModeSeparator;
    this.nightModeTextview = nightModeTextview;
    this.nightModeValue = nightModeValue;
    this.speed = speed;
    this.speedDescriptionTextview = speedDescriptionTextview;
    this.speedSeparator = speedSeparator;
    this.speedTextview = speedTextview;
    this.speedValue = speedValue;
    this.traffic = traffic;
    this.trafficDescriptionTextview = trafficDescriptionTextview;
    this.trafficSeparator = trafficSeparator;
    this.trafficTextview = trafficTextview;
    this.trafficValue = trafficValue;
    this.voiceInstruction = voiceInstruction;
    this.voiceInstructionDescriptionTextview = voiceInstructionDescriptionTextview;
    this.voiceInstructionTextview = voiceInstructionTextview;
    this.voiceInstructionValue = voiceInstructionValue;
    this.voiceMuteSeparator = voiceMuteSeparator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Narrows ViewBinding's View return type to RelativeLayout, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static GpsFragmentGpsSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater builds no LayoutParams for the root from its layout attributes,
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GpsFragmentGpsSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflated root itself is returned and bound. Attaching to
    // parent happens only through addView when asked.
    View root = inflater.inflate(R.layout.gps_fragment_gps_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GpsFragmentGpsSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the listed order, and a failure breaks out with id set to the ID just tried.
    // For example, if header_title is absent, container, header and header_back_icon succeed, id
    // is left at header_title, the message names that resource, and later IDs are never tried.
    missingId: {
      id = R.id.container;
      LinearLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.header;
      RelativeLayout header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }

      id = R.id.header_back_icon;
      AutoMappedImageView headerBackIcon = rootView.findViewById(id);
      if (headerBackIcon == null) {
        break missingId;
      }

      id = R.id.header_title;
      TextView headerTitle = rootView.findViewById(id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.night_mode;
      RelativeLayout nightMode = rootView.findViewById(id);
      if (nightMode == null) {
        break missingId;
      }

      id = R.id.night_mode_description_textview;
      TextView nightModeDescriptionTextview = rootView.findViewById(id);
      if (nightModeDescriptionTextview == null) {
        break missingId;
      }

      id = R.id.night_mode_separator;
      View nightModeSeparator = rootView.findViewById(id);
      if (nightModeSeparator == null) {
        break missingId;
      }

      id = R.id.night_mode_textview;
      TextView nightModeTextview = rootView.findViewById(id);
      if (nightModeTextview == null) {
        break missingId;
      }

      id = R.id.night_mode_value;
      SwitchCompat nightModeValue = rootView.findViewById(id);
      if (nightModeValue == null) {
        break missingId;
      }

      id = R.id.speed;
      RelativeLayout speed = rootView.findViewById(id);
      if (speed == null) {
        break missingId;
      }

      // This resource ID has a double underscore, unlike the other description IDs. Changing it in
      // the layout to a single underscore makes this lookup fail with the missing-view error.
      id = R.id.speed__description_textview;
      TextView speedDescriptionTextview = rootView.findViewById(id);
      if (speedDescriptionTextview == null) {
        break missingId;
      }

      id = R.id.speed_separator;
      View speedSeparator = rootView.findViewById(id);
      if (speedSeparator == null) {
        break missingId;
      }

      id = R.id.speed_textview;
      TextView speedTextview = rootView.findViewById(id);
      if (speedTextview == null) {
        break missingId;
      }

      id = R.id.speed_value;
      SwitchCompat speedValue = rootView.findViewById(id);
      if (speedValue == null) {
        break missingId;
      }

      id = R.id.traffic;
      RelativeLayout traffic = rootView.findViewById(id);
      if (traffic == null) {
        break missingId;
      }

      id = R.id.traffic_description_textview;
      TextView trafficDescriptionTextview = rootView.findViewById(id);
      if (trafficDescriptionTextview == null) {
        break missingId;
      }

      id = R.id.traffic_separator;
      View trafficSeparator = rootView.findViewById(id);
      if (trafficSeparator == null) {
        break missingId;
      }

      id = R.id.traffic_textview;
      TextView trafficTextview = rootView.findViewById(id);
      if (trafficTextview == null) {
        break missingId;
      }

      id = R.id.traffic_value;
      SwitchCompat trafficValue = rootView.findViewById(id);
      if (trafficValue == null) {
        break missingId;
      }

      // The voice instruction group has no separator of its own in this list. voice_mute_separator
      // is looked up separately and checked last.
      id = R.id.voice_instruction;
      RelativeLayout voiceInstruction = rootView.findViewById(id);
      if (voiceInstruction == null) {
        break missingId;
      }

      id = R.id.voice_instruction_description_textview;
      TextView voiceInstructionDescriptionTextview = rootView.findViewById(id);
      if (voiceInstructionDescriptionTextview == null) {
        break missingId;
      }

      id = R.id.voice_instruction_textview;
      TextView voiceInstructionTextview = rootView.findViewById(id);
      if (voiceInstructionTextview == null) {
        break missingId;
      }

      id = R.id.voice_instruction_value;
      SwitchCompat voiceInstructionValue = rootView.findViewById(id);
      if (voiceInstructionValue == null) {
        break missingId;
      }

      id = R.id.voice_mute_separator;
      View voiceMuteSeparator = rootView.findViewById(id);
      if (voiceMuteSeparator == null) {
        break missingId;
      }

      // Reached only when all twenty-four lookups succeed. The root cast to RelativeLayout comes
      // last, so a wrong root type shows up as ClassCastException only after every child is found.
      return new GpsFragmentGpsSettingsBinding((RelativeLayout) rootView, container, header,
          headerBackIcon, headerTitle, nightMode, nightModeDescriptionTextview, nightModeSeparator,
          nightModeTextview, nightModeValue, speed, speedDescriptionTextview, speedSeparator,
          speedTextview, speedValue, traffic, trafficDescriptionTextview, trafficSeparator,
          trafficTextview, trafficValue, voiceInstruction, voiceInstructionDescriptionTextview,
          voiceInstructionTextview, voiceInstructionValue, voiceMuteSeparator);
    }
    // getResourceName gives the full package:type/entry name of the failing ID. It throws
    // Resources.NotFoundException if that ID has no name in the resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
