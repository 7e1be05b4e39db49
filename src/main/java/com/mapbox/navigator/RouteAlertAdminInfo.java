package com.mapbox.navigator;

import androidx.annotation.NonNull;

import com.mapbox.bindgen.RecordUtils;

import java.io.Serializable;
import java.util.Objects;

/**
 * An administrative information.
 */
public final class RouteAlertAdminInfo implements Serializable {
  /**
   * Holds the three-letter code. The two-letter code is held in iso_3166_1.
   */
  @NonNull
  public final String iso_3166_1_alpha3;

  @NonNull
  public final String iso_3166_1;

  /**
   * Both parameters are Strings, with the alpha-3 code first and the alpha-2 code second. Swapping
   * them still compiles and silently mixes up the codes.
   */
  public RouteAlertAdminInfo(@NonNull String iso_3166_1_alpha3,
                             @NonNull String iso_3166_1) {
    this.iso_3166_1_alpha3 = iso_3166_1_alpha3;
    this.iso_3166_1 = iso_3166_1;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || RouteAlertAdminInfo.class != obj.getClass()) {
      return false;
    }
    RouteAlertAdminInfo that = (RouteAlertAdminInfo) obj;
    // Both codes must match, and neither may be null given the constructor contract.
    return (Objects.equals(this.iso_3166_1_alpha3, that.iso_3166_1_alpha3))
      && (Objects.equals(this.iso_3166_1, that.iso_3166_1));
  }

  /**
   * An ISO 3166-1 alpha-2 country code of the region to which the administrative information
   * corresponds.
   *
   * @return current value of {@link RouteAlertAdminInfo#iso_3166_1}
   */
  @NonNull
  public String getIso_3166_1() {
    return iso_3166_1;
  }

  /**
   * An ISO 3166-1 alpha-3 country code of the region to which the administrative information
   * corresponds.
   *
   * @return current value of {@link RouteAlertAdminInfo#iso_3166_1_alpha3}
   */
  @NonNull
  public String getIso_3166_1_alpha3() {
    return iso_3166_1_alpha3;
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares.
    return Objects.hash(iso_3166_1_alpha3, iso_3166_1);
  }

  @Override
  public String toString() {
    return "[iso_3166_1_alpha3: " + RecordUtils.fieldToString(iso_3166_1_alpha3)
      + ", iso_3166_1: " + RecordUtils.fieldToString(iso_3166_1)
      + "]";
  }

}
