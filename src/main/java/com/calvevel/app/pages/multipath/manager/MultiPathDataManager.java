/*
 * Holds the state of a multipath page and the log of its web requests. The state fields are public
 * and are read and written directly by callers. The request methods only forward to requestsDump,
 * turning a transport mode into its code first. Parcelling keeps the itinerary form data, tap
 * position, the three flags, timestamp and order type, written and read back in one fixed order.
 * dataHolder and the dump contents are not written, so a copy rebuilt from a Parcel starts with a
 * null dataHolder and a newly constructed dump.
 */
package com.calvevel.app.pages.multipath.manager;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvevel.app.common.data.MultipathRequestsDump;
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder;
import com.calvevel.app.pages.multipath.holder.MultiPathDataHolder;
import com.calvevel.app.pages.multipath.holder.OrderType;
import com.calvevel.common.model.LatLng;
import com.calvevel.calvevel_navigation_log.RequestDump;
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathTransportMode;

import java.io.Serializable;

/**
 * Data manager for multipath activity
 */
public final class MultiPathDataManager implements Parcelable, Serializable {

    /**
     * Android uses this creator to rebuild instances from a Parcel through the Parcel constructor,
     * and to allocate typed arrays.
     */
    public static final Parcelable.Creator<MultiPathDataManager> CREATOR = new Parcelable.Creator<MultiPathDataManager>() {
        @Override
        public MultiPathDataManager createFromParcel(final Parcel source) {
            return new MultiPathDataManager(source);
        }

        @Override
        public MultiPathDataManager[] newArray(final int size) {
            return new MultiPathDataManager[size];
        }
    };
    public MultiPathDataHolder dataHolder;
    public LatLng tapPosition;

    public OrderType orderType;
    public boolean fullScreen;

    /**
     * Set by the field initializer, which runs for both constructors, so the Parcel constructor
     * also gets a fresh dump.
     */
    public MultipathRequestsDump requestsDump = new MultipathRequestsDump();

    public ItineraryFormDataHolder mItineraryDataHolder;

    public boolean optionsChanged;
    public boolean transportModeOptionsChanged;

    public long timestamp;

    public MultiPathDataManager() {
    }

    public void setTransportRequest(final String url) {
        requestsDump.setTransportRequest(url);
    }

    public void updateTransportRequest(final String url, final int responseStatusCode, final String response) {
        requestsDump.updateTransportRequest(url, responseStatusCode, response);
    }

    /**
     * Throws NullPointerException when transportMode is null, since its code is read before
     * forwarding.
     */
    public void addRouteRequest(final CalvevelMultiPathTransportMode transportMode, final String url) {
        requestsDump.addRouteRequest(transportMode.getCode(), url);
    }

    public void resetRouteRequests() {
        requestsDump.resetRouteRequests();
    }

    public void updateRoutesRequest(final CalvevelMultiPathTransportMode transportMode, final String url, final int responseStatusCode, final String response) {
        requestsDump.updateRoutesRequest(transportMode.getCode(), url, responseStatusCode, response);
    }

    @Override
    public String toString() {
        return "MultiPathDataManager{" +
            "mItineraryDataHolder=" + mItineraryDataHolder +
            ", mTapPosition=" + tapPosition +
            ", mOptionsChanged=" + optionsChanged +
            ", mTransportModeOptionsChanged=" + transportModeOptionsChanged +
            '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes must match the reads in the Parcel constructor exactly; a new field must
     * be added at the same position in both.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(this.mItineraryDataHolder, flags);
        dest.writeParcelable(this.tapPosition, flags);
        dest.writeByte(this.optionsChanged ? (byte) 1 : (byte) 0);
        dest.writeByte(this.transportModeOptionsChanged ? (byte) 1 : (byte) 0);
        dest.writeByte(this.fullScreen ? (byte) 1 : (byte) 0);
        dest.writeLong(this.timestamp);
        // Stores the enum ordinal, or -1 for null; for example the third OrderType constant is
        // written as 2. Reordering the OrderType constants changes what stored values mean.
        dest.writeInt(this.orderType == null ? -1 : this.orderType.ordinal());
    }

    public MultiPathDataManager(final Parcel in) {
        this.mItineraryDataHolder = in.readParcelable(ItineraryFormDataHolder.class.getClassLoader());
        this.tapPosition = in.readParcelable(LatLng.class.getClassLoader());
        // Any nonzero byte reads as true, matching the 1 or 0 written for each flag.
        this.optionsChanged = in.readByte() != 0;
        this.transportModeOptionsChanged = in.readByte() != 0;
        this.fullScreen = in.readByte() != 0;
        this.timestamp = in.readLong();
        final int tmpOrderType = in.readInt();
        this.orderType = tmpOrderType < 0 ? null : OrderType.values()[tmpOrderType];
    }

    public RequestDump getTransportRequestDump() {
        return requestsDump.getTransportRequestDump();
    }

    public RequestDump getRouteRequestDump(final String requestId) {
        return requestsDump.getRouteRequestDump(requestId);
    }
}
