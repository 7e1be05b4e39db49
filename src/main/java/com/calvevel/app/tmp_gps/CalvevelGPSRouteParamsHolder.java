/*
 * Holds the parameters of one GPS route request: departure, arrival, route data, route type, two
 * optional request dumps and a query id. Values are set through chained setters that return this,
 * and read back through getters. The object travels between Android components as a Parcelable,
 * writing and reading its seven fields in one fixed order. The copy constructor, used by clone,
 * gives the copy its own lists. clearWayPoint replaces the route data with a copy whose query path
 * has no waypoints.
 */
package com.calvevel.app.tmp_gps;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.common.model.LatLng;
import com.calvevel.calvevel_navigation_log.RequestDump;
import com.calvevel.webservices.resource.model.dao.GPSQueryParam;
import com.calvevel.webservices.resource.utils.json.route.GPSRouteData;
import com.calvevel.webservices.resource.utils.json.route.QueryPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class CalvevelGPSRouteParamsHolder implements Parcelable, Cloneable {
    public LatLng departure;
    public LatLng arrival;
    public GPSRouteData gpsRouteData;
    public String routeType;
    @Nullable
    public RequestDump transportRequestDump;
    @Nullable
    public RequestDump routeRequestDump;
    /**
     * Query id, left unset until getQId generates it on first use.
     */
    public String qId;


    public CalvevelGPSRouteParamsHolder() {
    }

    /**
     * Generates a random UUID when qId is null or empty and stores it, so later calls return the
     * same id until setQId replaces it.
     */
    @NonNull
    public String getQId() {
        if (TextUtils.isEmpty(qId)) {
            qId = UUID.randomUUID().toString();
        }
        return qId;
    }

    public CalvevelGPSRouteParamsHolder setQId(String qId) {
        this.qId = qId;
        return this;
    }

    public LatLng getDeparture() {
        return departure;
    }

    public CalvevelGPSRouteParamsHolder setDeparture(final LatLng departure) {
        this.departure = departure;
        return this;
    }

    public LatLng getArrival() {
        return arrival;
    }

    public CalvevelGPSRouteParamsHolder setArrival(final LatLng arrival) {
        this.arrival = arrival;
        return this;
    }


    @Nullable
    public GPSRouteData getGpsRouteData() {
        return gpsRouteData;
    }

    public CalvevelGPSRouteParamsHolder setGpsRouteData(final GPSRouteData gpsRouteData) {
        this.gpsRouteData = gpsRouteData;
        return this;
    }

    @Nullable
    public String getRouteType() {
        return routeType;
    }


    /**
     * @param routeType the route type
     * @return : this to chain calls
     */
    public CalvevelGPSRouteParamsHolder setRouteType(final String routeType) {
        this.routeType = routeType;
        return this;
    }

    @Nullable
    public RequestDump getTransportRequestDump() {
        return transportRequestDump;
    }

    public CalvevelGPSRouteParamsHolder setTransportRequestDump(@Nullable final RequestDump transportRequestDump) {
        this.transportRequestDump = transportRequestDump;
        return this;
    }

    @Nullable
    public RequestDump getRouteRequestDump() {
        return routeRequestDump;
    }

    public CalvevelGPSRouteParamsHolder setRouteRequestDump(@Nullable final RequestDump routeRequestDump) {
        this.routeRequestDump = routeRequestDump;
        return this;
    }

    /**
     * Builds new route data instead of editing the old object, so a clone or caller that still
     * holds the previous GPSRouteData keeps its waypoints. The label and a fresh copy of the query
     * params list are carried over, and the query path keeps its provider but gets an empty
     * waypoint list. With no route data the field stays null; with route data but no query path,
     * the copy gets a null path.
     */
    public void clearWayPoint() {
        final GPSRouteData oldGPSRouteData = getGpsRouteData();
        final QueryPath oldQueryPath = oldGPSRouteData != null ? oldGPSRouteData.getQueryPath() : null;
        final GPSRouteData newGPSRouteData = oldGPSRouteData != null ? oldGPSRouteData.copy(
                oldGPSRouteData.getLabel(),
                new ArrayList<>(oldGPSRouteData.getQueryParams()),
                oldQueryPath != null ? oldGPSRouteData.getQueryPath().copy(oldQueryPath.getProvider(), Collections.emptyList()) : null
        ) : null;
        gpsRouteData = newGPSRouteData;
    }

    /**
     * Delegates to the copy constructor, so the clone gets copied positions, lists and request
     * dumps rather than shared references.
     */
    @Override
    public CalvevelGPSRouteParamsHolder clone() {
        return new CalvevelGPSRouteParamsHolder(this);
    }

    /**
     * Falls back to "car" when no route data is set; otherwise returns whatever the route data
     * reports, including null.
     */
    public String getProvider() {
        return gpsRouteData != null ? gpsRouteData.getProvider() : "car";
    }


    @Override
    public String toString() {
        return "CalvevelGPSRouteParamsHolder{" +
                "mDeparture=" + departure +
                ", mArrival=" + arrival +
                ", mGps='" + gpsRouteData + '\'' +
                ", mRouteType='" + routeType + '\'' +
                ", transportRequestDump=" + transportRequestDump +
                ", routeRequestDump=" + routeRequestDump +
                ", mQId='" + qId + '\'' +
                '}';
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later value.
     */
    public CalvevelGPSRouteParamsHolder(Parcel in) {
        departure = in.readParcelable(LatLng.class.getClassLoader());
        arrival = in.readParcelable(LatLng.class.getClassLoader());
        gpsRouteData = in.readParcelable(GPSRouteData.class.getClassLoader());
        routeType = in.readString();
        transportRequestDump = in.readParcelable(RequestDump.class.getClassLoader());
        routeRequestDump = in.readParcelable(RequestDump.class.getClassLoader());
        qId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(departure, flags);
        dest.writeParcelable(arrival, flags);
        dest.writeParcelable(gpsRouteData, flags);
        dest.writeString(routeType);
        dest.writeParcelable(transportRequestDump, flags);
        dest.writeParcelable(routeRequestDump, flags);
        dest.writeString(qId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CalvevelGPSRouteParamsHolder> CREATOR = new Parcelable.Creator<CalvevelGPSRouteParamsHolder>() {
        @Override
        public CalvevelGPSRouteParamsHolder createFromParcel(Parcel in) {
            return new CalvevelGPSRouteParamsHolder(in);
        }

        @Override
        public CalvevelGPSRouteParamsHolder[] newArray(int size) {
            return new CalvevelGPSRouteParamsHolder[size];
        }
    };

    /**
     * Without route data this returns a new empty list, so items added to it are not stored
     * anywhere; with route data it returns that object's own list.
     */
    public List<GPSQueryParam> getQueryParams() {
        return gpsRouteData != null ? gpsRouteData.getQueryParams() : new ArrayList<>();
    }

    /**
     * Only the arrival is required, so a holder with no departure still counts as valid.
     */
    public boolean isValid() {
        return arrival != null;
    }

    /**
     * The query params list and the waypoints list are wrapped in new ArrayLists, so adding or
     * removing items in the copy leaves the original unchanged, though the elements themselves are
     * shared. Positions use copy() and request dumps use clone().
     */
    public CalvevelGPSRouteParamsHolder(CalvevelGPSRouteParamsHolder other) {
        this.departure = other.getDeparture() != null ? other.getDeparture().copy() : null;
        this.arrival = other.getArrival() != null ? other.getArrival().copy() : null;

        // Copy the nested lists so the clone does not share them with the original
        final GPSRouteData oldGPSRouteData = other.getGpsRouteData();
        final QueryPath oldQueryPath = oldGPSRouteData != null ? oldGPSRouteData.getQueryPath() : null;
        this.gpsRouteData = oldGPSRouteData != null ? oldGPSRouteData.copy(
                oldGPSRouteData.getLabel(),
                new ArrayList<>(oldGPSRouteData.getQueryParams()),
                oldQueryPath != null ? oldGPSRouteData.getQueryPath().copy(oldQueryPath.getProvider(), new ArrayList<>(oldQueryPath.getWaypoints())) : null
        ) : null;

        this.routeType = other.getRouteType();
        this.transportRequestDump = other.getTransportRequestDump() != null ? other.getTransportRequestDump().clone() : null;
        this.routeRequestDump = other.getRouteRequestDump() != null ? other.getRouteRequestDump().clone() : null;

        // Goes through getQId, so if the original has no id yet a UUID is generated and stored on
        // the original, and both objects end up with the same id.
        this.qId = other.getQId();
    }

}
