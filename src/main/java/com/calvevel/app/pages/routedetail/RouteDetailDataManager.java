/*
 * Holds, for the route detail page, the itinerary and a mutable step-by-step flag, and carries
 * both in a Parcel. writeToParcel writes the flag as one byte and then the itinerary. The private
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.calvevel.app.pages.routedetail;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvevel.app.pages.multipath.MyPositionType;
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder;

/**
 * Data manager for the route detail page: the itinerary and whether the step-by-step view shows.
 */
public final class RouteDetailDataManager implements Parcelable {

    public static final Parcelable.Creator<RouteDetailDataManager> CREATOR = new Parcelable.Creator<RouteDetailDataManager>() {
        @Override
        public RouteDetailDataManager createFromParcel(final Parcel source) {
            return new RouteDetailDataManager(source);
        }

        @Override
        public RouteDetailDataManager[] newArray(final int size) {
            return new RouteDetailDataManager[size];
        }
    };

    private boolean stepByStep;
    private final ItineraryFormDataHolder itineraryDataHolder;

    public RouteDetailDataManager(final boolean stepByStep, final ItineraryFormDataHolder itineraryDataHolder) {
        this.stepByStep = stepByStep;
        this.itineraryDataHolder = itineraryDataHolder;
    }

    private RouteDetailDataManager(final Parcel in) {
        // Any non-zero byte reads back as true; writeToParcel writes only 1 or 0.
        this.stepByStep = in.readByte() != 0;
        // Read second, matching the write order. The holder's own class loader lets the parcel
        // find its class.
        this.itineraryDataHolder = in.readParcelable(ItineraryFormDataHolder.class.getClassLoader());
    }

    public boolean getStepByStep() {
        return stepByStep;
    }

    public void setStepByStep(final boolean stepByStep) {
        this.stepByStep = stepByStep;
    }

    public ItineraryFormDataHolder getItineraryDataHolder() {
        return itineraryDataHolder;
    }

    public MyPositionType getMyPositionType() {
        return itineraryDataHolder.getMyPositionType();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeByte(stepByStep ? (byte) 1 : (byte) 0);
        dest.writeParcelable(itineraryDataHolder, flags);
    }
}
