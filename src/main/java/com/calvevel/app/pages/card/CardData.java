/*
 * Holds the state of one place card (the location, its search suggestion, map zoom, pin, favorite
 * and header flags, the page it belongs to, an optional list of locations and an optional route)
 * and carries it across Android process and component boundaries as a Parcelable. writeToParcel
 * and the Parcel constructor must read and write the fields in the same order, and CREATOR
 * rebuilds instances through that constructor.
 */
package com.calvevel.app.pages.card;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.calvevel.app.common.CalvevelBasePageManager;
import com.calvevel.webservices.resource.json.Suggestion;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute;

import java.util.List;

public class CardData implements Parcelable {

    public CalvevelLocation location;

    public Suggestion suggestion;

    public double zoomLevel;

    public boolean pinned;

    public boolean favorite;

    public boolean headerVisible;

    public CalvevelBasePageManager.PAGE page;

    @Nullable
    public CalvevelLocation pinnedLocation;

    @Nullable
    public List<CalvevelLocation> locations;

    public boolean showItinerary;

    public CalvevelMultiPathRoute route;


    public CardData() {
    }

    /**
     * Replaces the location and its suggestion together and clears the zoom, so a card moved to a
     * new place does not keep the zoom of the previous one.
     */
    public void setLocation(CalvevelLocation calvevelLocation, Suggestion suggestion) {
        this.location = calvevelLocation;
        this.suggestion = suggestion;
        // Just set to 0 (reset)
        this.zoomLevel = 0;
    }

    /**
     * Same as setLocation but keeps a caller-chosen zoom, for example 15.0, instead of clearing it
     * to 0.
     */
    public void setLocationWithZoom(CalvevelLocation calvevelLocation, Suggestion suggestion, double zoomLevel) {
        this.location = calvevelLocation;
        this.suggestion = suggestion;
        this.zoomLevel = zoomLevel;
    }

    /**
     * Delegates to the location, so location must be set first or this throws a
     * NullPointerException.
     */
    public boolean hasAddress(){
        return location.isAddress();
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public void setHeaderVisible(boolean headerVisible) {
        this.headerVisible = headerVisible;
    }

    public boolean getHeaderVisible() {
        return this.headerVisible;
    }

    @Override
    public String toString() {
        return "CardDataManager{" +
                "mCalvevelLocation=" + location +
                ", mZoomLevel=" + zoomLevel +
                ", mRoute=" + route +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format: the Parcel constructor reads the same fields in the
     * same order, so adding, removing or reordering a field means changing both methods together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.location, flags);
        dest.writeParcelable(this.suggestion, flags);
        dest.writeDouble(this.zoomLevel);
        // Booleans go out as one byte, 1 for true and 0 for false, and are read back as any
        // non-zero byte meaning true.
        dest.writeByte(this.pinned ? (byte) 1 : (byte) 0);
        dest.writeByte(this.favorite ? (byte) 1 : (byte) 0);
        dest.writeByte(this.headerVisible ? (byte) 1 : (byte) 0);
        // A missing page is written as -1 because an enum ordinal is never negative; an ordinal
        // depends on the declaration order of PAGE, so reordering that enum changes what saved
        // parcels decode to.
        dest.writeInt(this.page == null ? -1 : this.page.ordinal());
        dest.writeParcelable(this.pinnedLocation, flags);
        dest.writeTypedList(this.locations);
        dest.writeByte(this.showItinerary ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.route, flags);
    }

    public CardData(Parcel in) {
        this.location = in.readParcelable(CalvevelLocation.class.getClassLoader());
        this.suggestion = in.readParcelable(Suggestion.class.getClassLoader());
        this.zoomLevel = in.readDouble();
        this.pinned = in.readByte() != 0;
        this.favorite = in.readByte() != 0;
        this.headerVisible = in.readByte() != 0;
        int pageOrdinal = in.readInt();
        // Undoes the encoding above: -1 gives null, and any other value indexes PAGE.values(), for
        // example 2 gives the third constant.
        this.page = pageOrdinal == -1 ? null : CalvevelBasePageManager.PAGE.values()[pageOrdinal];
        this.pinnedLocation = in.readParcelable(CalvevelLocation.class.getClassLoader());
        // Reads what writeTypedList wrote; a null list written there comes back as null here.
        this.locations = in.createTypedArrayList(CalvevelLocation.CREATOR);
        this.showItinerary = in.readByte() != 0;
        this.route = in.readParcelable(CalvevelMultiPathRoute.class.getClassLoader());
    }

    public static final Parcelable.Creator<CardData> CREATOR = new Parcelable.Creator<CardData>() {
        @Override
        public CardData createFromParcel(Parcel source) {
            return new CardData(source);
        }

        @Override
        public CardData[] newArray(int size) {
            return new CardData[size];
        }
    };
}
