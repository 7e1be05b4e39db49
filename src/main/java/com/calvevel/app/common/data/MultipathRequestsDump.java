/*
 * Records the outgoing GET requests of a multipath search and later attaches each one's response.
 * There is at most one transport request and any number of route requests keyed by an id. A
 * request is first registered with setTransportRequest or addRouteRequest, then completed by an
 * update call using the same key; an update for a key that was never registered does nothing. The
 * whole record can be passed as a Parcelable or serialized.
 */
package com.calvevel.app.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.calvevel.calvevel_navigation_log.RequestDump;

import java.io.Serializable;
import java.util.HashMap;

public class MultipathRequestsDump implements Parcelable, Serializable {

    @Nullable
    public RequestDump transportRequest;
    @Nullable
    public HashMap<String, RequestDump> routeRequests;

    public MultipathRequestsDump() {
    }

    public void setTransportRequest(String url) {
        // Replaces any earlier transport request together with its response, stamping the new one
        // with the current time in milliseconds.
        transportRequest = new RequestDump(url, System.currentTimeMillis(), "GET");
    }

    public void addRouteRequest(String uuid, String url) {

        if (routeRequests == null) {
            routeRequests = new HashMap<>();
        }

        // Registering the same uuid twice overwrites the earlier entry and any response already
        // attached to it.
        routeRequests.put(uuid, new RequestDump(url, System.currentTimeMillis(), "GET"));

    }

    public RequestDump getRouteRequestDump(String uuid) {
        if (routeRequests != null) {
            return routeRequests.get(uuid);
        }

        return null;
    }

    public RequestDump getTransportRequestDump() {
        return transportRequest;
    }

    public void resetRouteRequests() {
        if (routeRequests != null) {
            // The map is emptied but kept, so later additions reuse it instead of recreating it.
            routeRequests.clear();
        }
    }

    public void updateRoutesRequest(String uuid, String url, int responseStatusCode, String response) {
        if (routeRequests != null) {
            // Responses are matched only by uuid; an unknown uuid leaves the map unchanged.
            RequestDump request = routeRequests.get(uuid);

            if (request != null) {
                request.setResponseStatus(responseStatusCode);
                request.setResponse(response);
                request.setResponseTimestamp(System.currentTimeMillis());
            }

        }
    }

    public void updateTransportRequest(String url, int responseStatusCode, String response) {
        if (transportRequest != null) {
            transportRequest.setResponseStatus(responseStatusCode);
            transportRequest.setResponse(response);
            transportRequest.setResponseTimestamp(System.currentTimeMillis());
        }
    }

    public static final Creator<MultipathRequestsDump> CREATOR = new Creator<MultipathRequestsDump>() {
        @Override
        public MultipathRequestsDump createFromParcel(Parcel source) {
            return new MultipathRequestsDump(source);
        }

        @Override
        public MultipathRequestsDump[] newArray(int size) {
            return new MultipathRequestsDump[size];
        }
    };

    public MultipathRequestsDump(Parcel in) {
        // Reads must follow the write order in writeToParcel: the parcelable transport request
        // first, then the serialized map, which may be null.
        transportRequest = in.readParcelable(RequestDump.class.getClassLoader());
        routeRequests = (HashMap<String, RequestDump>) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.transportRequest, flags);
        dest.writeSerializable(this.routeRequests);
    }
}
