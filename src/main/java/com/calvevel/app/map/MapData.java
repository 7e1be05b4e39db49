package com.calvevel.app.map;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.common.model.GeoBounds;
import com.calvevel.common.model.GeoConstants;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute;

import java.io.Serializable;

/**
 * Immutable zoom and bounds snapshot, passed between components as a Parcelable or Serializable.
 */
public final class MapData implements Parcelable, Serializable
{
    public static final Creator<MapData> CREATOR = new Creator<MapData>()
    {
        @Override
        public MapData createFromParcel(final Parcel in)
        {
            return new MapData(in);
        }

        @Override
        public MapData[] newArray(final int size)
        {
            return new MapData[size];
        }
    };

    /**
     * Default map data.
     */
    public static final MapData DEFAULT_MAP_DATA = new MapData(4.0, GeoConstants.FRANCE);

    /**
     * Map zoom.
     */
    public final double zoomLevel;

    /**
     * The read-only area object delimited by latitude and longitude bounds around a defined center point.
     */
    public final GeoBounds geoBounds;

    /**
     * String representation of the current geographical bounds.
     */
    public final String boundingBoxString;

    /**
     * Bind this map data to a location.
     */
    public final CalvevelLocation location;

    /**
     * Constructor.
     * @param pZoomLevel : map zoom.
     * @param pGeoBounds : current geographical bounds.
     */
    public MapData(final double pZoomLevel, @NonNull final GeoBounds pGeoBounds)
    {
        this(pZoomLevel, pGeoBounds, null);
    }

    /**
     * Constructor.
     * @param pZoomLevel : map zoom.
     * @param pGeoBounds : current geographical bounds.
     * @param location : location to bind to this map data.
     */
    public MapData(final double pZoomLevel, @NonNull final GeoBounds pGeoBounds, final CalvevelLocation location)
    {
        zoomLevel = pZoomLevel;
        geoBounds = pGeoBounds;
        // Derived once from the bounds at this zoom.
        boundingBoxString = geoBounds.getBoundingBoxString(zoomLevel);
        this.location = location;
    }

    /**
     * Route data has no bounding box string and no location, so getBoundingBoxString returns null
     * for it.
     */
    public MapData(@NonNull final CalvevelMultiPathRoute pMultiPathRoute, final double pZoomLevel)
    {
        zoomLevel = pZoomLevel;
        geoBounds = pMultiPathRoute.getBoundingBox();
        boundingBoxString = null;
        location = null;
    }

    /**
     * Constructor from a Parcel object.
     * @param pInParcel : in parcel object.
     */
    public MapData(final Parcel pInParcel)
    {
        // Must read in the order writeToParcel writes: zoom, bounds, string, location.
        zoomLevel = pInParcel.readDouble();
        geoBounds = pInParcel.readParcelable(GeoBounds.class.getClassLoader());
        boundingBoxString = pInParcel.readString();
        location = pInParcel.readParcelable(CalvevelLocation.class.getClassLoader());
    }

    /**
     * Constructor with location.
     * @param location : map location.
     */
    public MapData(final CalvevelLocation location)
    {
        // location must be non-null. Zoom and bounds come from it.
        this(location.getViewZoom(), location.getBoundingBox(), location);
    }

    public String getBoundingBoxString()
    {
        return boundingBoxString;
    }

    public GeoBounds getGeoBounds()
    {
        return geoBounds;
    }

    /**
     * Getter.
     * @return location if provided.
     */
    @Nullable
    public CalvevelLocation getLocation()
    {
        return location;
    }

    public double getZoomLevel()
    {
        return zoomLevel;
    }

    @Override
    public String toString()
    {
        return "MapData{" +
                "mZoomLevel=" + zoomLevel +
                ", mGeoBounds=" + geoBounds +
                ", mBoundingBoxString='" + boundingBoxString + '\'' +
                ", mLocation=" + location +
                '}';
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel pOutParcel, final int pFlags)
    {
        // This order must stay in step with the Parcel constructor.
        pOutParcel.writeDouble(zoomLevel);
        pOutParcel.writeParcelable(geoBounds, pFlags);
        pOutParcel.writeString(boundingBoxString);
        pOutParcel.writeParcelable(location, pFlags);
    }

}
