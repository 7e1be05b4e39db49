/*
 * Carries a POI-on-route data holder and two flags through a Parcel, and lets one instance take
 * over another's state.
 */
package com.calvevel.app.pages.poionroute;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiOnRouteDataManager implements Parcelable {
    public PoiOnRouteDataHolder mDataHolder;
    public boolean isOnRoute;
    public boolean isNearby;

    public PoiOnRouteDataManager() {}

    /**
     * Reads in the same order writeToParcel writes: holder, then the on-route byte, then the
     * nearby byte.
     */
    public PoiOnRouteDataManager(Parcel parcel) {
        this.mDataHolder = parcel.readParcelable(PoiOnRouteDataHolder.class.getClassLoader());
        this.isOnRoute = parcel.readByte() != 0;
        this.isNearby = parcel.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Shallow copy: both instances end up sharing the same holder object, and a null dataManager
     * throws.
     */
    public void copyFrom(PoiOnRouteDataManager dataManager) {
        this.mDataHolder = dataManager.mDataHolder;
        this.isOnRoute = dataManager.isOnRoute;
        this.isNearby = dataManager.isNearby;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mDataHolder, flags);
        // Each flag is written as one byte, 1 or 0, and the reading constructor treats any
        // non-zero byte as true.
        dest.writeByte(this.isOnRoute ? (byte)1 : (byte)0);
        dest.writeByte(this.isNearby ? (byte)1 : (byte)0);
    }

    public static final Parcelable.Creator<PoiOnRouteDataManager> CREATOR = new Parcelable.Creator<PoiOnRouteDataManager>() {
        @Override
        public PoiOnRouteDataManager createFromParcel(Parcel parcel) {
            return new PoiOnRouteDataManager(parcel);
        }

        @Override
        public PoiOnRouteDataManager[] newArray(int i) {
            return new PoiOnRouteDataManager[i];
        }
    };
}
