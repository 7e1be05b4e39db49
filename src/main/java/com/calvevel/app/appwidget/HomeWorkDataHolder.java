/*
 * Parcelable holder for the home and work results shown by the combined widget. It keeps a state
 * for each side, plus the time and transport text used when that state is details. The update
 * service reads it back from an intent extra. Both states start as details, so a side shows its
 * details unless one of the mark methods is called.
 */
package com.calvevel.app.appwidget;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class HomeWorkDataHolder implements Parcelable {

    /**
     * State codes are checked against these values by the service's bind methods; any other value
     * matches no case there.
     */
    public static final int TYPE_DETAILS = 1;
    public static final int TYPE_UNAVAILABLE = 2;
    public static final int TYPE_EMPTY = 3;

    @NonNull
    public static final Creator<HomeWorkDataHolder> CREATOR = new Creator<HomeWorkDataHolder>() {
        @Override
        public HomeWorkDataHolder createFromParcel(Parcel in) {
            return new HomeWorkDataHolder(in);
        }

        @Override
        public HomeWorkDataHolder[] newArray(int size) {
            return new HomeWorkDataHolder[size];
        }
    };
    /**
     * Defaults to details; only the mark methods change it.
     */
    @Type
    public int homeState = TYPE_DETAILS;
    public String homeTime;
    public String homeTransport;
    @Type
    public int workState = TYPE_DETAILS;
    public String workTime;
    public String workTransport;

    /**
     * Reads fields in the exact order writeToParcel writes them: two ints, then four strings.
     * Changing one order without the other shifts values into the wrong fields.
     */
    public HomeWorkDataHolder(Parcel in) {
        homeState = in.readInt();
        workState = in.readInt();
        homeTime = in.readString();
        homeTransport = in.readString();
        workTime = in.readString();
        workTransport = in.readString();
    }

    public HomeWorkDataHolder() {
    }

    public void setHomeTime(String homeTime) {
        this.homeTime = homeTime;
    }

    public void setHomeTransport(String homeTransport) {
        this.homeTransport = homeTransport;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public void setWorkTransport(String workTransport) {
        this.workTransport = workTransport;
    }

    public int getHomeState() {
        return homeState;
    }

    public String getHomeTime() {
        return homeTime;
    }

    public String getHomeTransport() {
        return homeTransport;
    }

    public int getWorkState() {
        return workState;
    }

    public String getWorkTime() {
        return workTime;
    }

    public String getWorkTransport() {
        return workTransport;
    }

    public void markHomeEmpty() {
        this.homeState = TYPE_EMPTY;
    }

    public void markHomeUnavailable() {
        this.homeState = TYPE_UNAVAILABLE;
    }

    public void markWorkEmpty() {
        this.workState = TYPE_EMPTY;
    }

    public void markWorkUnavailable() {
        this.workState = TYPE_UNAVAILABLE;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(homeState);
        dest.writeInt(workState);
        dest.writeString(homeTime);
        dest.writeString(homeTransport);
        dest.writeString(workTime);
        dest.writeString(workTransport);
    }

    /**
     * Lint-only constraint that limits the state fields to the three TYPE values; CLASS retention
     * gives it no runtime effect.
     */
    @Retention(RetentionPolicy.CLASS)
    @IntDef({TYPE_DETAILS, TYPE_UNAVAILABLE, TYPE_EMPTY})
    public @interface Type {
    }
}
