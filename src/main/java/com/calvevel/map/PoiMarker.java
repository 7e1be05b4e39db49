/*
 * Describes a map POI marker that can be passed in a Parcel. Title, snippet and native position go
 * into a wrapped MarkerOptions, while anchor, alpha, rank and the normal and selected bitmaps stay
 * in plain fields beside it. toSymbol hands the whole marker to a MarkerSymbol for the given map.
 * Equality and hashing use only options and position, and the parcel constructor reads fields in
 * the order writeToParcel writes them.
 */
package com.calvevel.map;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.calvevel.common.model.LatLng;

import java.util.Objects;

public final class PoiMarker implements Parcelable {
    public static final Creator<PoiMarker> CREATOR = new Creator<>() {
        @Override
        public PoiMarker createFromParcel(Parcel in) {
            return new PoiMarker(in);
        }

        @Override
        public PoiMarker[] newArray(int size) {
            return new PoiMarker[size];
        }
    };
    // Duplicating the *Options* object to try simplify usage but because we are not extending it, we have methods to proxy them
    public MarkerOptions options;
    /**
     * Held next to the native position in options; setPosition updates both, but assigning this
     * field directly leaves options unchanged.
     */
    public LatLng position;

    /**
     * Anchor and alpha live only in these fields, not in options.
     */
    public float anchorX = 0f;
    public float anchorY = 0f;
    @FloatRange(from = 0.0f, to = 1.0f)
    public float alpha = 1f;

    /**
     * Stays -1 until setRank is called.
     */
    public int rank = -1;

    @Nullable
    public Bitmap icon;
    @Nullable
    public Bitmap selectedIcon;

    public PoiMarker() {
        options = new MarkerOptions();
    }

    /**
     * Reads options, position, anchorX, anchorY, alpha, rank, icon, then selectedIcon, matching
     * writeToParcel; changing the order on one side only misreads every later field.
     */
    public PoiMarker(final Parcel in) {
        options = in.readParcelable(MarkerOptions.class.getClassLoader());
        position = in.readParcelable(LatLng.class.getClassLoader());
        anchorX = in.readFloat();
        anchorY = in.readFloat();
        alpha = in.readFloat();
        rank = in.readInt();
        icon = in.readParcelable(Bitmap.class.getClassLoader());
        selectedIcon = in.readParcelable(Bitmap.class.getClassLoader());
    }

    public void setTitle(final String title) {
        this.options.title(title);
    }

    public void setSnippet(final String snippet) {
        this.options.snippet(snippet);
    }

    public void setAnchor(float u, float v) {
        this.anchorX = u;
        this.anchorY = v;
    }

    public void setAlpha(@FloatRange(from = 0.0F, to = 1.0F) float alpha) {
        this.alpha = alpha;
    }

    public MarkerSymbol toSymbol(MapboxMap mapboxMap) {
        return new MarkerSymbol(this, mapboxMap);
    }

    public void setIcon(final Bitmap icon) {
        this.icon = icon;
    }

    public void setSelectedIcon(final Bitmap selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    /**
     * Stores the common-model position and the converted native one in options, keeping the two in
     * step.
     */
    public void setPosition(@NonNull final LatLng position) {
        this.position = position;
        this.options.position(LatLngUtils.toNativeLatLng(position));
    }

    public LatLng getPosition() {
        return this.position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || PoiMarker.class != o.getClass()) {
            return false;
        }
        // Anchor, alpha, rank and icons are ignored, so markers with equal position and options
        // are equal even with different icons.
        PoiMarker that = (PoiMarker) o;
        if (!Objects.equals(this.position, that.position)) {
            return false;
        }
        return this.options.equals(that.options);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal markers get equal hashes.
        int result = this.options != null ? this.options.hashCode() : 0;
        result = 31 * result;
        result = 31 * result + (this.position != null ? this.position.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(this.options, flags);
        dest.writeParcelable(this.position, flags);
        dest.writeFloat(this.anchorX);
        dest.writeFloat(this.anchorY);
        dest.writeFloat(this.alpha);
        dest.writeInt(this.rank);
        dest.writeParcelable(this.icon, flags);
        dest.writeParcelable(this.selectedIcon, flags);
    }

    public void setRank(final int rank) {
        this.rank = rank;
    }
}
