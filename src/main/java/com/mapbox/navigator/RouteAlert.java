package com.mapbox.navigator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.bindgen.RecordUtils;
import com.mapbox.geojson.Point;

import java.io.Serializable;
import java.util.Objects;

/**
 * Describes alert on route.
 */
public final class RouteAlert implements Serializable {
  /**
   * Each info field below may be null. Nothing in this class ties which of them is set to the
   * type.
   */
  @NonNull
  public final RouteAlertType type;

  public final double distance;

  /**
   * A boxed Double, so a missing length is null rather than zero. Null and 0.0 are unequal.
   */
  @Nullable
  public final Double length;

  @NonNull
  public final Point beginCoordinate;

  /**
   * Geometry indices are stored as given. Nothing here checks that the begin index is at most the
   * end index, or that either index is in range.
   */
  public final int beginGeometryIndex;

  @NonNull
  public final Point endCoordinate;

  public final int endGeometryIndex;

  @Nullable
  public final RouteAlertIncidentInfo incidentInfo;

  @Nullable
  public final RouteAlertTunnelInfo tunnelInfo;

  @Nullable
  public final RouteAlertBorderCrossingInfo borderCrossingInfo;

  @Nullable
  public final RouteAlertTollCollectionInfo tollCollectionInfo;

  @Nullable
  public final RouteAlertServiceAreaInfo serviceAreaInfo;

  /**
   * Every argument is stored without checks or copies. The two coordinates and the two indices
   * share types, so swapping begin and end arguments still compiles.
   */
  public RouteAlert(@NonNull RouteAlertType type, double distance,
                    @Nullable Double length, @NonNull Point beginCoordinate,
                    int beginGeometryIndex, @NonNull Point endCoordinate,
                    int endGeometryIndex, @Nullable RouteAlertIncidentInfo incidentInfo,
                    @Nullable RouteAlertTunnelInfo tunnelInfo,
                    @Nullable RouteAlertBorderCrossingInfo borderCrossingInfo,
                    @Nullable RouteAlertTollCollectionInfo tollCollectionInfo,
                    @Nullable RouteAlertServiceAreaInfo serviceAreaInfo) {

    this.type = type;
    this.distance = distance;
    this.length = length;
    this.beginCoordinate = beginCoordinate;
    this.beginGeometryIndex = beginGeometryIndex;
    this.endCoordinate = endCoordinate;
    this.endGeometryIndex = endGeometryIndex;
    this.incidentInfo = incidentInfo;
    this.tunnelInfo = tunnelInfo;
    this.borderCrossingInfo = borderCrossingInfo;
    this.tollCollectionInfo = tollCollectionInfo;
    this.serviceAreaInfo = serviceAreaInfo;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || RouteAlert.class != obj.getClass()) {
      return false;
    }
    RouteAlert that = (RouteAlert) obj;
    // Double.compare treats NaN as equal to NaN and tells 0.0 apart from -0.0. This matches how
    // Objects.hash hashes the boxed distance, so equal alerts keep equal hash codes.
    return (Objects.equals(this.type, that.type))
      && (Double.compare(this.distance, that.distance) == 0)
      && (Objects.equals(this.length, that.length))
      && (Objects.equals(this.beginCoordinate, that.beginCoordinate))
      && (this.beginGeometryIndex == that.beginGeometryIndex)
      && (Objects.equals(this.endCoordinate, that.endCoordinate))
      && (this.endGeometryIndex == that.endGeometryIndex)
      && (Objects.equals(this.incidentInfo, that.incidentInfo))
      && (Objects.equals(this.tunnelInfo, that.tunnelInfo))
      && (Objects.equals(this.borderCrossingInfo, that.borderCrossingInfo))
      && (Objects.equals(this.tollCollectionInfo, that.tollCollectionInfo))
      && (Objects.equals(this.serviceAreaInfo, that.serviceAreaInfo));
  }

  /**
   * Get a start coordinate of a corresponding map object.
   *
   * @return current value of {@link RouteAlert#beginCoordinate}
   */
  @NonNull
  public Point getBeginCoordinate() {
    return beginCoordinate;
  }

  /**
   * Get a start geometry index of a corresponding map object.
   *
   * @return current value of {@link RouteAlert#beginGeometryIndex}
   */
  public int getBeginGeometryIndex() {
    return beginGeometryIndex;
  }

  /**
   * Gets an information about border crossing.
   *
   * @return current value of {@link RouteAlert#borderCrossingInfo}
   */
  @Nullable
  public RouteAlertBorderCrossingInfo getBorderCrossingInfo() {
    return borderCrossingInfo;
  }

  /**
   * Distance to an alert position.
   *
   * @return current value of {@link RouteAlert#distance}
   */
  public double getDistance() {
    return distance;
  }

  /**
   * Get an end coordinate of a corresponding map object.
   *
   * @return current value of {@link RouteAlert#endCoordinate}
   */
  @NonNull
  public Point getEndCoordinate() {
    return endCoordinate;
  }

  /**
   * Get a end geometry index of a corresponding map object.
   *
   * @return current value of {@link RouteAlert#endGeometryIndex}
   */
  public int getEndGeometryIndex() {
    return endGeometryIndex;
  }

  /**
   * Gets an information about incident.
   *
   * @return current value of {@link RouteAlert#incidentInfo}
   */
  @Nullable
  public RouteAlertIncidentInfo getIncidentInfo() {
    return incidentInfo;
  }

  /**
   * Length of corresponding map object.
   *
   * @return current value of {@link RouteAlert#length}
   */
  @Nullable
  public Double getLength() {
    return length;
  }

  /**
   * Gets an information about service area.
   *
   * @return current value of {@link RouteAlert#serviceAreaInfo}
   */
  @Nullable
  public RouteAlertServiceAreaInfo getServiceAreaInfo() {
    return serviceAreaInfo;
  }

  /**
   * Gets an information about toll collection.
   *
   * @return current value of {@link RouteAlert#tollCollectionInfo}
   */
  @Nullable
  public RouteAlertTollCollectionInfo getTollCollectionInfo() {
    return tollCollectionInfo;
  }

  /**
   * Gets an information about the tunnel.
   *
   * @return current value of {@link RouteAlert#tunnelInfo}
   */
  @Nullable
  public RouteAlertTunnelInfo getTunnelInfo() {
    return tunnelInfo;
  }

  /**
   * Type of a map object on route.
   *
   * @return current value of {@link RouteAlert#type}
   */
  @NonNull
  public RouteAlertType getType() {
    return type;
  }

  @Override
  public int hashCode() {

    // Hashes all twelve fields that equals compares, boxing distance and the indices. Any new
    // field must go into equals, hashCode and toString together.
    return Objects.hash(type, distance, length, beginCoordinate, beginGeometryIndex, endCoordinate,
        endGeometryIndex, incidentInfo, tunnelInfo, borderCrossingInfo, tollCollectionInfo, serviceAreaInfo);
  }

  @Override
  public String toString() {
    // Fields appear in declaration order as comma-separated name: value pairs inside brackets.
    return "[type: " + RecordUtils.fieldToString(type)
      + ", distance: " + RecordUtils.fieldToString(distance)
      + ", length: " + RecordUtils.fieldToString(length)
      + ", beginCoordinate: " + RecordUtils.fieldToString(beginCoordinate)
      + ", beginGeometryIndex: " + RecordUtils.fieldToString(beginGeometryIndex)
      + ", endCoordinate: " + RecordUtils.fieldToString(endCoordinate)
      + ", endGeometryIndex: " + RecordUtils.fieldToString(endGeometryIndex)
      + ", incidentInfo: " + RecordUtils.fieldToString(incidentInfo)
      + ", tunnelInfo: " + RecordUtils.fieldToString(tunnelInfo)
      + ", borderCrossingInfo: " + RecordUtils.fieldToString(borderCrossingInfo)
      + ", tollCollectionInfo: " + RecordUtils.fieldToString(tollCollectionInfo)
      + ", serviceAreaInfo: " + RecordUtils.fieldToString(serviceAreaInfo)
      + "]";
  }

}
