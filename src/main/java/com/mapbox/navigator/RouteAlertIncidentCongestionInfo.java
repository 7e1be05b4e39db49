/*
 * Immutable holder for an optional congestion level and an optional text description, with
 * null-tolerant equality, hashing and a bracketed text form.
 */
package com.mapbox.navigator;

import androidx.annotation.Nullable;

import com.mapbox.bindgen.RecordUtils;

import java.io.Serializable;
import java.util.Objects;

/**
 * Describes the congestion associated with the incident.
 */
public final class RouteAlertIncidentCongestionInfo implements Serializable {
  /**
   * Boxed Integer so that the level can be absent; null here is distinct from every number,
   * including 0.
   */
  @Nullable
  public final Integer value;

  @Nullable
  public final String description;

  public RouteAlertIncidentCongestionInfo(@Nullable Integer value,
                                          @Nullable String description) {

    this.value = value;
    this.description = description;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || RouteAlertIncidentCongestionInfo.class != obj.getClass()) {
      return false;
    }
    RouteAlertIncidentCongestionInfo that = (RouteAlertIncidentCongestionInfo) obj;
    // Objects.equals treats two nulls as equal, so two instances with both fields null are equal,
    // while a null value never equals a value of 0.
    return (Objects.equals(this.value, that.value))
      && (Objects.equals(this.description, that.description));
  }

  /**
   * A text description of the congestion.
   *
   * @return current value of {@link RouteAlertIncidentCongestionInfo#description}
   */
  @Nullable
  public String getDescription() {
    return description;
  }

  /**
   * Congestion level.
   *
   * @return current value of {@link RouteAlertIncidentCongestionInfo#value}
   */
  @Nullable
  public Integer getValue() {
    return value;
  }

  @Override
  public int hashCode() {

    // Objects.hash accepts null fields and hashes each null as 0, so an all-null instance hashes
    // without error.
    return Objects.hash(value, description);
  }

  @Override
  public String toString() {
    return "[value: " + RecordUtils.fieldToString(value)
      + ", description: " + RecordUtils.fieldToString(description)
      + "]";
  }

}
