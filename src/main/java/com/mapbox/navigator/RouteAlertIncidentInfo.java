package com.mapbox.navigator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.bindgen.RecordUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Detailed incident information.
 */
public final class RouteAlertIncidentInfo implements Serializable {
  @NonNull
  public final String id;

  @NonNull
  public final RouteAlertIncidentType type;

  /**
   * The three Date fields hold caller-owned, mutable objects. Changing one after construction
   * changes equals and hashCode, so an instance already in a hash-based collection would no longer
   * be found.
   */
  @Nullable
  public final Date startTime;

  @Nullable
  public final Date endTime;

  @Nullable
  public final Date creationTime;

  @Nullable
  public final String iso_3166_1_alpha2;

  /**
   * Lists are compared with List.equals, which depends on order. The same lanes in a different
   * order make incidents unequal, and an empty list is never equal to null.
   */
  @NonNull
  public final List<String> lanesBlocked;

  public final boolean closed;

  @Nullable
  public final RouteAlertIncidentCongestionInfo congestion;

  @Nullable
  public final String impact;

  @Nullable
  public final String description;

  @Nullable
  public final String subType;

  @Nullable
  public final String subTypeDescription;

  @NonNull
  public final List<Integer> alertcCodes;

  /**
   * Arguments are stored as given, without copies or checks. Several neighbouring parameters share
   * a type: three Dates, and impact, description, subType and subTypeDescription as Strings.
   * Swapping any of them compiles without error.
   */
  public RouteAlertIncidentInfo(@NonNull String id,
                                @NonNull RouteAlertIncidentType type, @Nullable Date startTime,
                                @Nullable Date endTime, @Nullable Date creationTime,
                                @Nullable String iso_3166_1_alpha2,
                                @NonNull List<String> lanesBlocked, boolean closed,
                                @Nullable RouteAlertIncidentCongestionInfo congestion,
                                @Nullable String impact, @Nullable String description,
                                @Nullable String subType, @Nullable String subTypeDescription,
                                @NonNull List<Integer> alertcCodes) {

    this.id = id;
    this.type = type;
    this.startTime = startTime;
    this.endTime = endTime;
    this.creationTime = creationTime;
    this.iso_3166_1_alpha2 = iso_3166_1_alpha2;
    this.lanesBlocked = lanesBlocked;
    this.closed = closed;
    this.congestion = congestion;
    this.impact = impact;
    this.description = description;
    this.subType = subType;
    this.subTypeDescription = subTypeDescription;
    this.alertcCodes = alertcCodes;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || RouteAlertIncidentInfo.class != obj.getClass()) {
      return false;
    }
    RouteAlertIncidentInfo that = (RouteAlertIncidentInfo) obj;
    // Every one of the fourteen fields must match, including order-sensitive list contents. Two
    // incidents with the same id but different details are unequal.
    return (Objects.equals(this.id, that.id))
      && (Objects.equals(this.type, that.type))
      && (Objects.equals(this.startTime, that.startTime))
      && (Objects.equals(this.endTime, that.endTime))
      && (Objects.equals(this.creationTime, that.creationTime))
      && (Objects.equals(this.iso_3166_1_alpha2, that.iso_3166_1_alpha2))
      && (Objects.equals(this.lanesBlocked, that.lanesBlocked))
      && (this.closed == that.closed)
      && (Objects.equals(this.congestion, that.congestion))
      && (Objects.equals(this.impact, that.impact))
      && (Objects.equals(this.description, that.description))
      && (Objects.equals(this.subType, that.subType))
      && (Objects.equals(this.subTypeDescription, that.subTypeDescription))
      && (Objects.equals(this.alertcCodes, that.alertcCodes));
  }

  /**
   * Alert-C codes associated with the incident.
   *
   * @return current value of {@link RouteAlertIncidentInfo#alertcCodes}
   */
  @NonNull
  public List<Integer> getAlertcCodes() {
    return alertcCodes;
  }

  /**
   * Whether the road is closed.
   *
   * @return current value of {@link RouteAlertIncidentInfo#closed}
   */
  public boolean getClosed() {
    return closed;
  }

  /**
   * Gets information about associated congestion.
   *
   * @return current value of {@link RouteAlertIncidentInfo#congestion}
   */
  @Nullable
  public RouteAlertIncidentCongestionInfo getCongestion() {
    return congestion;
  }

  /**
   * Incident creation time.
   *
   * @return current value of {@link RouteAlertIncidentInfo#creationTime}
   */
  @Nullable
  public Date getCreationTime() {
    return creationTime;
  }

  /**
   * A text description of the incident.
   *
   * @return current value of {@link RouteAlertIncidentInfo#description}
   */
  @Nullable
  public String getDescription() {
    return description;
  }

  /**
   * Incident end time.
   *
   * @return current value of {@link RouteAlertIncidentInfo#endTime}
   */
  @Nullable
  public Date getEndTime() {
    return endTime;
  }

  /**
   * The identifier of the incident.
   *
   * @return current value of {@link RouteAlertIncidentInfo#id}
   */
  @NonNull
  public String getId() {
    return id;
  }

  /**
   * A description of the impact of the incident.
   *
   * @return current value of {@link RouteAlertIncidentInfo#impact}
   */
  @Nullable
  public String getImpact() {
    return impact;
  }

  /**
   * An ISO 3166-1 alpha-2 country code of the region in which the incident took place.
   *
   * @return current value of {@link RouteAlertIncidentInfo#iso_3166_1_alpha2}
   */
  @Nullable
  public String getIso_3166_1_alpha2() {
    return iso_3166_1_alpha2;
  }

  /**
   * Blocked lanes on the road.
   *
   * @return current value of {@link RouteAlertIncidentInfo#lanesBlocked}
   */
  @NonNull
  public List<String> getLanesBlocked() {
    return lanesBlocked;
  }

  /**
   * Incident start time.
   *
   * @return current value of {@link RouteAlertIncidentInfo#startTime}
   */
  @Nullable
  public Date getStartTime() {
    return startTime;
  }

  /**
   * A code representing the type of incident that occurred.
   *
   * @return current value of {@link RouteAlertIncidentInfo#subType}
   */
  @Nullable
  public String getSubType() {
    return subType;
  }

  /**
   * A text description of the {@link RouteAlertIncidentInfo#subType}.
   *
   * @return current value of {@link RouteAlertIncidentInfo#subTypeDescription}
   */
  @Nullable
  public String getSubTypeDescription() {
    return subTypeDescription;
  }

  /**
   * A type of the incident.
   *
   * @return current value of {@link RouteAlertIncidentInfo#type}
   */
  @NonNull
  public RouteAlertIncidentType getType() {
    return type;
  }

  @Override
  public int hashCode() {

    // Hashes the same fourteen fields that equals compares. Add any new field to equals, hashCode
    // and toString together.
    return Objects.hash(id, type, startTime, endTime, creationTime, iso_3166_1_alpha2,
        lanesBlocked, closed, congestion, impact, description, subType, subTypeDescription,
        alertcCodes);
  }

  @Override
  public String toString() {
    // Fields appear in declaration order as comma-separated name: value pairs inside brackets.
    return "[id: " + RecordUtils.fieldToString(id)
      + ", type: " + RecordUtils.fieldToString(type)
      + ", startTime: " + RecordUtils.fieldToString(startTime)
      + ", endTime: " + RecordUtils.fieldToString(endTime)
      + ", creationTime: " + RecordUtils.fieldToString(creationTime)
      + ", iso_3166_1_alpha2: " + RecordUtils.fieldToString(iso_3166_1_alpha2)
      + ", lanesBlocked: " + RecordUtils.fieldToString(lanesBlocked)
      + ", closed: " + RecordUtils.fieldToString(closed)
      + ", congestion: " + RecordUtils.fieldToString(congestion)
      + ", impact: " + RecordUtils.fieldToString(impact)
      + ", description: " + RecordUtils.fieldToString(description)
      + ", subType: " + RecordUtils.fieldToString(subType)
      + ", subTypeDescription: " + RecordUtils.fieldToString(subTypeDescription)
      + ", alertcCodes: " + RecordUtils.fieldToString(alertcCodes)
      + "]";
  }

}
