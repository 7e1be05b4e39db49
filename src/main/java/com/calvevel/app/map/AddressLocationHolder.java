/*
 * Holds what the map needs to draw an address marker: either a touched position with its zoom, or
 * a resolved CalvevelLocation, plus an error flag. When built from a position, the location starts
 * null and is filled in later through setLocation, or cleared through setError. The object can be
 * sent as a Parcelable, which writes and reads its four fields in one fixed order.
 */
package com.calvevel.app.map;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.calvevel.common.model.LatLng;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;

import java.io.Serializable;

/**
 * Contains all the necessary data to display the address marker on the map. This class may (or
 * not) contain a {@link com.calvevel.webservices.resource.model.dao.CalvevelLocation} of an address that was found at the
 * given position.
 */
public final class AddressLocationHolder implements Parcelable, Serializable {
    /**
     * Null when the holder was built from a CalvevelLocation; zoom is then 0.0.
     */
    public final LatLng mLatLng;
    public final double mZoom;
    /**
     * Mutable after construction; setError and setLocation keep it and mIsError consistent, so an
     * error holder never reports hasLocation() as true.
     */
    public CalvevelLocation mLocation;
    public boolean mIsError;

    /**
     * mLocation starts null here, so hasLocation() is false until setLocation is called.
     */
    public AddressLocationHolder(LatLng latLng, double zoom) {
        mLatLng = latLng;
        mZoom = zoom;
        mIsError = false;
    }

    public AddressLocationHolder(CalvevelLocation location) {
        mLatLng = null;
        mZoom = 0.0;
        mLocation = location;
        mIsError = false;
    }

    /**
     * Fields are read back in exactly the order writeToParcel writes them; changing one side
     * without the other misreads the parcel.
     */
    public AddressLocationHolder(Parcel in) {
        mLatLng = in.readParcelable(LatLng.class.getClassLoader());
        mZoom = in.readDouble();
        mLocation = in.readParcelable(CalvevelLocation.class.getClassLoader());
        mIsError = in.readByte() != 0;
    }

    @Nullable
    public CalvevelLocation getLocation() {
        return mLocation;
    }

    public LatLng getPosition() {
        return mLatLng;
    }

    public double getZoom() {
        return mZoom;
    }

    public boolean hasLocation() {
        return mLocation != null;
    }

    /**
     * Dropping the location together with setting the flag means a failed lookup never leaves an
     * old address attached.
     */
    public void setError() {
        mIsError = true;
        mLocation = null;
    }

    /**
     * Setting a location also clears any earlier error, so a retry that succeeds resets the state.
     */
    public void setLocation(CalvevelLocation location) {
        mLocation = location;
        mIsError = false;
    }

    @Override
    public String toString() {
        return "AddressLocationHolder{" +
                "mLatLng=" + mLatLng +
                ", mZoom=" + mZoom +
                ", mLocation=" + mLocation +
                ", mIsError=" + mIsError +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mLatLng, flags);
        dest.writeDouble(mZoom);
        dest.writeParcelable(mLocation, flags);
        // The boolean is stored as one byte, 1 or 0, and read back as "not zero".
        dest.writeByte((byte) (mIsError ? 1 : 0));
    }

    public static final Creator<AddressLocationHolder> CREATOR = new Creator<AddressLocationHolder>() {
        @Override
        public AddressLocationHolder createFromParcel(Parcel in) {
            return new AddressLocationHolder(in);
        }

        @Override
        public AddressLocationHolder[] newArray(int size) {
            return new AddressLocationHolder[size];
        }
    };
}
