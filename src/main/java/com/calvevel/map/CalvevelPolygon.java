/*
 * Wraps a Mapbox PolygonOptions and a GeoBounds so that each vertex added also widens the bounds.
 * Fill color, stroke color and alpha are written into the options and then reported to an optional
 * listener, which reads the new values back through the getters. writeToParcel writes the options
 * and then the bounds, and the Parcel constructor reads them back in that order. The listener is
 * not parceled, so a restored copy starts without one.
 */
package com.calvevel.map;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.calvevel.common.model.GeoBounds;
import com.calvevel.common.model.LatLng;

import java.util.List;

public class CalvevelPolygon implements Parcelable
{
    /**
     * Holds the vertices and styling; every getter except getBounds reads from it.
     */
    @NonNull
    public final PolygonOptions options;

    /**
     * Grows with each vertex passed to add, so it covers the whole outline.
     */
    @NonNull
    public final GeoBounds bounds;

    /**
     * Null means no notifications. Only fillColor, strokeColor and alpha fire it; adding points
     * does not.
     */
    @Nullable
    public PolygonListener listener = null;

    public static final Creator<CalvevelPolygon> CREATOR = new Creator<CalvevelPolygon>()
    {
        public CalvevelPolygon createFromParcel(Parcel in)
        {
            return new CalvevelPolygon(in);
        }

        public CalvevelPolygon[] newArray(int size)
        {
            return (new CalvevelPolygon[size]);
        }
    };


    //region Constructor

    public CalvevelPolygon()
    {
        options = new PolygonOptions();
        bounds = new GeoBounds();
    }

    /**
     * Chains to the no-argument constructor first, so options and bounds exist before add() fills
     * them.
     */
    public CalvevelPolygon(LatLng[] points)
    {
        this();
        add(points);
    }

    /**
     * Converts each Point through add(Point), so altitude reaches the native vertex while bounds
     * see only latitude and longitude.
     */
    public CalvevelPolygon(List<Point> points)
    {
        this();

        for (Point point : points)
        {
            add(point);
        }
    }

    /**
     * Must read in the same order writeToParcel writes; the listener stays null.
     */
    public CalvevelPolygon(Parcel in)
    {
        options = in.readParcelable(PolygonOptions.class.getClassLoader());
        bounds = in.readParcelable(GeoBounds.class.getClassLoader());
    }

    //endregion

    //region Getter/Setter listener

    public void setListener(@Nullable PolygonListener _listener)
    {
        this.listener = _listener;
    }

    //endregion

    //region Getter Polygon

    public Polygon getPolygon()
    {
        return options.getPolygon();
    }

    //endregion

    //region Getter/Setter Options

    @NonNull
    public PolygonOptions getOptions()
    {
        return options;
    }

    //endregion

    //region Getter/Setter Bounds

    public GeoBounds getBounds()
    {
        return bounds;
    }

    //endregion

    //region Public Methods

    public void add(LatLng[] points)
    {
        for (LatLng latLng : points)
        {
            // Mapbox options take their own LatLng type, so each model point is converted before
            // it is appended.
            com.mapbox.mapboxsdk.geometry.LatLng nativeLatLng = LatLngUtils.toNativeLatLng(latLng);
            options.add(nativeLatLng);
        }

        // Bounds are widened once with the whole array after every vertex has been appended.
        bounds.addPoints(points);
    }

    public void add(Point point)
    {
        double lat = point.latitude();
        double lng = point.longitude();
        // Altitude is kept on the native vertex only; GeoBounds.addPoint receives just latitude
        // and longitude.
        double elevation = point.altitude();
        com.mapbox.mapboxsdk.geometry.LatLng mapboxLatLng = new com.mapbox.mapboxsdk.geometry.LatLng(lat, lng, elevation);
        options.add(mapboxLatLng);

        bounds.addPoint(lat, lng);
    }


    public void fillColor(int color)
    {
        // The option is updated before the listener runs, so getFillColor() already returns the
        // new value inside the callback.
        options.fillColor(color);

        if (listener != null)
        {
            listener.onFillColorChanged(this);
        }
    }

    public int getFillColor()
    {
        return options.getFillColor();
    }


    public void strokeColor(int color)
    {
        options.strokeColor(color);

        if (listener != null)
        {
            listener.onStrokeColorChanged(this);
        }
    }

    public int getStrokeColor()
    {
        return options.getStrokeColor();
    }


    public void alpha(float alpha)
    {
        // As with the colors, the value is stored first so onAlphaChanged can read it through
        // getAlpha().
        options.alpha(alpha);

        if (listener != null)
        {
            listener.onAlphaChanged(this);
        }
    }

    public float getAlpha()
    {
        return options.getAlpha();
    }

    //endregion

    //region Interface overrides

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes options first and bounds second; the Parcel constructor depends on this order.
        dest.writeParcelable(options, flags);
        dest.writeParcelable(bounds, flags);
    }

    //endregion

    //region Interface PolygonListener

    public interface PolygonListener
    {
        void onFillColorChanged(CalvevelPolygon calvevelPolygon);

        void onStrokeColorChanged(CalvevelPolygon calvevelPolygon);

        void onAlphaChanged(CalvevelPolygon calvevelPolygon);
    }

    //endregion
}
