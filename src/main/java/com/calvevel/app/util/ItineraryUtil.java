package com.calvevel.app.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.calvevel.app.common.search.SearchHolder;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;

public class ItineraryUtil {

  /**
   * Returns "" for a null location. With a label, returns the label alone, or "label, address"
   * when forDisplay is true and an address is present (label "A" and address "B" give "A, B"). With no label, returns the
   * address, which may be null.
   */
  public static String formatLabel(@Nullable CalvevelLocation calvevelLocation, boolean forDisplay) {
    String label;
    if (calvevelLocation != null) {
      label = calvevelLocation.getLabel();
      if (!TextUtils.isEmpty(label)) {
        label = (forDisplay && !TextUtils.isEmpty(getAddress(calvevelLocation))) ? label + ", " + getAddress(calvevelLocation) : label;
      } else {
        label = getAddress(calvevelLocation);
      }
    } else {
      label = "";
    }
    return label;

  }

  @Nullable
  public static String getAddress(@Nullable SearchHolder searchHolder) {
    if (searchHolder != null) {
      CalvevelLocation calvevelLocation = searchHolder.getCalvevelLocation();
      return getAddress(calvevelLocation);
    }
    return null;
  }

  public static String getLabel(CalvevelLocation calvevelLocation) {
    return formatLabel(calvevelLocation, true);
  }

  /**
   * Returns null when the location or its address is null.
   */
  @Nullable
  public static String getAddress(@Nullable CalvevelLocation calvevelLocation) {
    return (calvevelLocation != null && calvevelLocation.getAddress() != null) ? calvevelLocation.getAddress().getLabel() : null;
  }

  /**
   * A null holder gives "", not null.
   */
  public static String getLabel(SearchHolder searchHolder) {
    if (searchHolder != null) {
      CalvevelLocation calvevelLocation = searchHolder.getCalvevelLocation();
      return formatLabel(calvevelLocation, true);
    }
    return "";
  }

  public static String getLabel(SearchHolder searchHolder, boolean format) {
    if (searchHolder != null) {
      CalvevelLocation calvevelLocation = searchHolder.getCalvevelLocation();
      return formatLabel(calvevelLocation, format);
    }
    return "";
  }
}
