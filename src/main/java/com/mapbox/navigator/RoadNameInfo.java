/*
 * Immutable pair of a road name and a shielded flag, with value equality and hashing over both
 * fields and a bracketed text form.
 */
package com.mapbox.navigator;

import androidx.annotation.NonNull;

import com.mapbox.bindgen.RecordUtils;

import java.io.Serializable;
import java.util.Objects;

/**
 * A road name and whether it is displayed inside a shield.
 */
public final class RoadNameInfo implements Serializable {
  @NonNull
  public final String name;

  public final boolean shielded;

  public RoadNameInfo(@NonNull String name, boolean shielded) {

    this.name = name;
    this.shielded = shielded;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || RoadNameInfo.class != obj.getClass()) {
      return false;
    }
    RoadNameInfo that = (RoadNameInfo) obj;
    // Both fields must match, so the same name with a different flag is unequal, for example
    // ("A1", true) versus ("A1", false).
    return (Objects.equals(this.name, that.name))
      && (this.shielded == that.shielded);
  }

  /** The road name. */
  @NonNull
  public String getName() {
    return name;
  }

  /** Whether the name is displayed inside a shield. */
  public boolean getShielded() {
    return shielded;
  }

  @Override
  public int hashCode() {
    // Objects.hash boxes shielded to a Boolean, so the hash covers the same two fields that equals
    // checks.
    return Objects.hash(name, shielded);
  }

  @Override
  public String toString() {
    return "[name: " + RecordUtils.fieldToString(name)
      + ", shielded: " + RecordUtils.fieldToString(shielded)
      + "]";
  }

}
