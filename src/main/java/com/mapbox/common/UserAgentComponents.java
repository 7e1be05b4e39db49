/*
 * Holds the ten strings that make up a User-Agent (app, OS and SDK names, versions, identifiers
 * and build numbers) as an immutable, serializable value. Callers create it only through the
 * nested Builder, because the constructor is private. The Builder starts every field at "unknown",
 * lets chained setters or direct field writes replace values, and `build()` rejects nulls before
 * copying the values into the record. `equals`, `hashCode` and `toString` all cover the same ten
 * fields, so a new field has to be added to each of them and to the Builder.
 */
package com.mapbox.common;

import androidx.annotation.NonNull;

import com.mapbox.bindgen.RecordUtils;

import java.io.Serializable;
import java.util.Objects;

/**
 * Record describing the User-Agent string components.
 */
@SuppressWarnings("WeakerAccess")
public final class UserAgentComponents implements Serializable {

  /**
   * The public final fields are set once in the constructor and can be read directly or through
   * the matching getters, which return the same reference.
   */
  @NonNull
  public final String appName;

  @NonNull
  public final String appVersion;

  @NonNull
  public final String appIdentifier;

  @NonNull
  public final String appBuildNumber;

  @NonNull
  public final String osName;

  @NonNull
  public final String osVersion;

  @NonNull
  public final String sdkName;

  @NonNull
  public final String sdkVersion;

  @NonNull
  public final String sdkIdentifier;

  @NonNull
  public final String sdkBuildNumber;

  /**
   * Only `Builder.build()` calls this. Every parameter is a String, so the compiler would not
   * catch two swapped arguments; the argument order in `build()` must match this parameter list
   * exactly.
   */
  private UserAgentComponents(@NonNull String appName,
                              @NonNull String appVersion,
                              @NonNull String appIdentifier,
                              @NonNull String appBuildNumber,
                              @NonNull String osName,
                              @NonNull String osVersion,
                              @NonNull String sdkName,
                              @NonNull String sdkVersion,
                              @NonNull String sdkIdentifier,
                              @NonNull String sdkBuildNumber) {
    this.appName = appName;
    this.appVersion = appVersion;
    this.appIdentifier = appIdentifier;
    this.appBuildNumber = appBuildNumber;
    this.osName = osName;
    this.osVersion = osVersion;
    this.sdkName = sdkName;
    this.sdkVersion = sdkVersion;
    this.sdkIdentifier = sdkIdentifier;
    this.sdkBuildNumber = sdkBuildNumber;
  }

  /**
   * Two records are equal only when all ten fields match. Each field is compared with
   * `Objects.equals` in declaration order, and the method returns false at the first mismatch.
   */
  @SuppressWarnings("SameReturnValue")
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The exact-class test returns false for null or any other type. It behaves the same as
    // `instanceof` here because the class is final.
    if ((o == null) || (o.getClass() != UserAgentComponents.class)) {
      return false;
    }
    UserAgentComponents other = (UserAgentComponents) o;
    if (!Objects.equals(this.appName, other.appName)) {
      return false;
    }
    if (!Objects.equals(this.appVersion, other.appVersion)) {
      return false;
    }
    if (!Objects.equals(this.appIdentifier, other.appIdentifier)) {
      return false;
    }
    if (!Objects.equals(this.appBuildNumber, other.appBuildNumber)) {
      return false;
    }
    if (!Objects.equals(this.osName, other.osName)) {
      return false;
    }
    if (!Objects.equals(this.osVersion, other.osVersion)) {
      return false;
    }
    if (!Objects.equals(this.sdkName, other.sdkName)) {
      return false;
    }
    if (!Objects.equals(this.sdkVersion, other.sdkVersion)) {
      return false;
    }
    if (!Objects.equals(this.sdkIdentifier, other.sdkIdentifier)) {
      return false;
    }
    if (!Objects.equals(this.sdkBuildNumber, other.sdkBuildNumber)) {
      return false;
    }
    // This is reached only after all ten comparisons have passed.
    return true;
  }

  /**
   * Returns the mobile app build number.
   */
  @NonNull
  public String getAppBuildNumber() {
    return this.appBuildNumber;
  }

  /**
   * Returns the mobile app identifier.
   */
  @NonNull
  public String getAppIdentifier() {
    return this.appIdentifier;
  }

  /**
   * Returns the mobile app name.
   */
  @NonNull
  public String getAppName() {
    return this.appName;
  }

  /**
   * Returns the mobile app version.
   */
  @NonNull
  public String getAppVersion() {
    return this.appVersion;
  }

  /**
   * Returns the OS name.
   */
  @NonNull
  public String getOsName() {
    return this.osName;
  }

  /**
   * Returns the OS version.
   */
  @NonNull
  public String getOsVersion() {
    return this.osVersion;
  }

  /**
   * Returns the SDK build number.
   */
  @NonNull
  public String getSdkBuildNumber() {
    return this.sdkBuildNumber;
  }

  /**
   * Returns the SDK identifier.
   */
  @NonNull
  public String getSdkIdentifier() {
    return this.sdkIdentifier;
  }

  /**
   * Returns the SDK name.
   */
  @NonNull
  public String getSdkName() {
    return this.sdkName;
  }

  /**
   * Returns the SDK version.
   */
  @NonNull
  public String getSdkVersion() {
    return this.sdkVersion;
  }

  /**
   * Hashes exactly the fields that `equals` compares, so equal records give equal hash codes and
   * work as keys in hash-based collections.
   */
  @Override
  public int hashCode() {
    return Objects.hash(this.appName,
                        this.appVersion,
                        this.appIdentifier,
                        this.appBuildNumber,
                        this.osName,
                        this.osVersion,
                        this.sdkName,
                        this.sdkVersion,
                        this.sdkIdentifier,
                        this.sdkBuildNumber);
  }

  @Override
  public String toString() {
    // Builds text of the form "[appName: <v>, appVersion: <v>, ..., sdkBuildNumber: <v>]" in field
    // declaration order. Each value is formatted by `RecordUtils.fieldToString`.
    StringBuilder result = new StringBuilder();
    result.append("[");
    result.append("appName: ").append(RecordUtils.fieldToString(this.appName));
    result.append(", appVersion: ").append(RecordUtils.fieldToString(this.appVersion));
    result.append(", appIdentifier: ").append(RecordUtils.fieldToString(this.appIdentifier));
    result.append(", appBuildNumber: ").append(RecordUtils.fieldToString(this.appBuildNumber));
    result.append(", osName: ").append(RecordUtils.fieldToString(this.osName));
    result.append(", osVersion: ").append(RecordUtils.fieldToString(this.osVersion));
    result.append(", sdkName: ").append(RecordUtils.fieldToString(this.sdkName));
    result.append(", sdkVersion: ").append(RecordUtils.fieldToString(this.sdkVersion));
    result.append(", sdkIdentifier: ").append(RecordUtils.fieldToString(this.sdkIdentifier));
    result.append(", sdkBuildNumber: ").append(RecordUtils.fieldToString(this.sdkBuildNumber));
    result.append("]");
    return result.toString();
  }

  /**
   * Builder class for {@link UserAgentComponents}
   */
  @SuppressWarnings({"UnusedReturnValue", "WeakerAccess"})
  public static final class Builder {

    // The Builder fields are public and mutable, and each defaults to "unknown". A builder on
    // which no setter is called still builds a record with all ten fields set to "unknown".
    // Because the fields are public, callers can also assign null directly; `build()` checks for
    // that.
    @NonNull
    public String appName = "unknown";

    @NonNull
    public String appVersion = "unknown";

    @NonNull
    public String appIdentifier = "unknown";

    @NonNull
    public String appBuildNumber = "unknown";

    @NonNull
    public String osName = "unknown";

    @NonNull
    public String osVersion = "unknown";

    @NonNull
    public String sdkName = "unknown";

    @NonNull
    public String sdkVersion = "unknown";

    @NonNull
    public String sdkIdentifier = "unknown";

    @NonNull
    public String sdkBuildNumber = "unknown";

    // There is no required argument, since every field already has a default.
    public Builder() {}

    // Each setter stores its value and returns this, so calls can be chained. Calling a setter
    // again overwrites the earlier value, so the last call wins. Nulls are not checked here;
    // `build()` checks them.
    @NonNull
    public Builder appBuildNumber(@NonNull String appBuildNumber) {
      this.appBuildNumber = appBuildNumber;
      return this;
    }

    @NonNull
    public Builder appIdentifier(@NonNull String appIdentifier) {
      this.appIdentifier = appIdentifier;
      return this;
    }

    @NonNull
    public Builder appName(@NonNull String appName) {
      this.appName = appName;
      return this;
    }

    @NonNull
    public Builder appVersion(@NonNull String appVersion) {
      this.appVersion = appVersion;
      return this;
    }

    @NonNull
    public UserAgentComponents build() {
      // The fields are checked in declaration order, and the first null one throws a
      // NullPointerException naming it. For example, `builder.osName = null` makes `build()` throw
      // "osName shouldn't be null" without creating a record.
      if (this.appName == null) {
        throw new NullPointerException("appName shouldn't be null");
      }
      if (this.appVersion == null) {
        throw new NullPointerException("appVersion shouldn't be null");
      }
      if (this.appIdentifier == null) {
        throw new NullPointerException("appIdentifier shouldn't be null");
      }
      if (this.appBuildNumber == null) {
        throw new NullPointerException("appBuildNumber shouldn't be null");
      }
      if (this.osName == null) {
        throw new NullPointerException("osName shouldn't be null");
      }
      if (this.osVersion == null) {
        throw new NullPointerException("osVersion shouldn't be null");
      }
      if (this.sdkName == null) {
        throw new NullPointerException("sdkName shouldn't be null");
      }
      if (this.sdkVersion == null) {
        throw new NullPointerException("sdkVersion shouldn't be null");
      }
      if (this.sdkIdentifier == null) {
        throw new NullPointerException("sdkIdentifier shouldn't be null");
      }
      if (this.sdkBuildNumber == null) {
        throw new NullPointerException("sdkBuildNumber shouldn't be null");
      }
      // The values are copied into the record's final fields, so changing the builder afterwards
      // does not alter records it has already built. The same builder can be reused to build
      // another record.
      return new UserAgentComponents(this.appName,
                                     this.appVersion,
                                     this.appIdentifier,
                                     this.appBuildNumber,
                                     this.osName,
                                     this.osVersion,
                                     this.sdkName,
                                     this.sdkVersion,
                                     this.sdkIdentifier,
                                     this.sdkBuildNumber);
    }

    // Like the app setters, this assigns the value and returns the builder for chaining.
    @NonNull
    public Builder osName(@NonNull String osName) {
      this.osName = osName;
      return this;
    }

    @NonNull
    public Builder osVersion(@NonNull String osVersion) {
      this.osVersion = osVersion;
      return this;
    }

    // This sets the SDK build number, the last field that `build()` checks.
    @NonNull
    public Builder sdkBuildNumber(@NonNull String sdkBuildNumber) {
      this.sdkBuildNumber = sdkBuildNumber;
      return this;
    }

    @NonNull
    public Builder sdkIdentifier(@NonNull String sdkIdentifier) {
      this.sdkIdentifier = sdkIdentifier;
      return this;
    }

    @NonNull
    public Builder sdkName(@NonNull String sdkName) {
      this.sdkName = sdkName;
      return this;
    }

    // Setting the same value repeatedly has no further effect; only the value held when `build()`
    // runs reaches the record.
    @NonNull
    public Builder sdkVersion(@NonNull String sdkVersion) {
      this.sdkVersion = sdkVersion;
      return this;
    }
  }

}
