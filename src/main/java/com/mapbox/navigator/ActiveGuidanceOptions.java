/*
 * Immutable value holder for a guidance mode, a geometry encoding and a list of waypoints, with
 * value-based equality, hashing and a bracketed text form built through RecordUtils. The fields
 * are public and final, so callers can read them directly or through the getters.
 */
package com.mapbox.navigator;

import androidx.annotation.NonNull;

import com.mapbox.bindgen.RecordUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * Options for active guidance.
 */
public final class ActiveGuidanceOptions implements Serializable {
  @NonNull
  public final ActiveGuidanceMode mode;

  @NonNull
  public final ActiveGuidanceGeometryEncoding geometryEncoding;

  @NonNull
  public final List<Waypoint> waypoints;

  public ActiveGuidanceOptions(@NonNull ActiveGuidanceMode mode,
                               @NonNull ActiveGuidanceGeometryEncoding geometryEncoding,
                               @NonNull List<Waypoint> waypoints) {

    this.mode = mode;
    this.geometryEncoding = geometryEncoding;
    // The list reference is stored as passed, so later changes made through the caller's list show
    // up here and in hashCode and equals.
    this.waypoints = waypoints;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || ActiveGuidanceOptions.class != obj.getClass()) {
      return false;
    }
    ActiveGuidanceOptions that = (ActiveGuidanceOptions) obj;
    // Waypoints are compared with List.equals, which is order-sensitive, so the same waypoints in
    // a different order make the objects unequal.
    return (Objects.equals(this.mode, that.mode))
      && (Objects.equals(this.geometryEncoding, that.geometryEncoding))
      && (Objects.equals(this.waypoints, that.waypoints));
  }

  /**
   * Gets the geometry encoding to use.
   *
   * @return current value of {@link ActiveGuidanceOptions#geometryEncoding}
   */
  @NonNull
  public ActiveGuidanceGeometryEncoding getGeometryEncoding() {
    return geometryEncoding;
  }

  /**
   * Gets the active guidance mode.
   *
   * @return current value of {@link ActiveGuidanceOptions#mode}
   */
  @NonNull
  public ActiveGuidanceMode getMode() {
    return mode;
  }

  /**
   * Gets the waypoints.
   *
   * @return current value of {@link ActiveGuidanceOptions#waypoints}
   */
  @NonNull
  public List<Waypoint> getWaypoints() {
    return waypoints;
  }

  @Override
  public int hashCode() {

    // Hashes exactly the three fields that equals compares, so equal instances always produce
    // equal hashes.
    return Objects.hash(mode, geometryEncoding, waypoints);
  }

  @Override
  public String toString() {
    return "[mode: " + RecordUtils.fieldToString(mode)
      + ", geometryEncoding: " + RecordUtils.fieldToString(geometryEncoding)
      + ", waypoints: " + RecordUtils.fieldToString(waypoints)
      + "]";
  }

}
