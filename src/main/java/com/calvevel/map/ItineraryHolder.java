/*
 * Describes a route from departure to arrival with an optional intermediate step, in a form that
 * can be passed between Android components as a Parcelable. The nested Builder gathers markers or
 * bare positions, an optional polyline and two flags. build hands the Builder to the holder
 * constructor, which copies the markers and settles the line once. Both classes write and read
 * their fields in a fixed order through Parcel, so each Parcel constructor must mirror its
 * writeToParcel exactly.
 */
package com.calvevel.map;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.common.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class ItineraryHolder implements Parcelable {
    /**
     * Marker builders are kept unbuilt; they are null when the itinerary was started from bare
     * positions.
     */
    @Nullable
    public CalvevelMarker.Builder departure;
    @Nullable
    public CalvevelMarker.Builder step;
    @Nullable
    public CalvevelMarker.Builder arrival;
    @Nullable
    public CalvevelPolyline polyline;
    public boolean displayWholeRoute;

    /**
     * Resolves the line in priority order. An explicit polyline wins. Otherwise, in crow-flies
     * mode, a straight polyline is built through departure, the step when set, and arrival.
     * Otherwise polyline stays null. For example, departure (48.85, 2.35), step (45.76, 4.83) and
     * arrival (43.30, 5.37) give one section of three points; without a step the section has only
     * the two end points.
     */
    public ItineraryHolder(@NonNull Builder builder) {
        departure = Builder.getDeparture(builder);
        step = Builder.getStep(builder);
        arrival = Builder.getArrival(builder);
        if (Builder.getPolyline(builder) != null) {
            polyline = Builder.getPolyline(builder);
        } else if (Builder.isRelyAsCrowFlies(builder)) {
            List<LatLng> coordinates = new ArrayList<>();
            coordinates.add(Builder.getDepartureLatLng(builder));
            // the step is added only if it is not null
            if (Builder.getStepLatLng(builder) != null) {
                coordinates.add(Builder.getStepLatLng(builder));
            }
            coordinates.add(Builder.getArrivalLatLng(builder));
            // The list is converted to an array for the section builder and becomes the only
            // section, with no styling applied here.
            polyline = new CalvevelPolyline.Builder()
                    .addSection(new CalvevelSection.Builder(coordinates.toArray(new LatLng[coordinates.size()])).build())
                    .build();
        }
        displayWholeRoute = Builder.isDisplayWholeRoute(builder);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the resolved state; the separate positions and the crow-flies flag are not
     * written because the polyline already reflects them. The order (departure, step, arrival,
     * polyline, flag) is the order the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.departure, flags);
        dest.writeParcelable(this.step, flags);
        dest.writeParcelable(this.arrival, flags);
        dest.writeParcelable(this.polyline, flags);
        // The flag is stored as a single byte, 1 or 0, and read back as true for any nonzero
        // value.
        dest.writeByte(this.displayWholeRoute ? (byte) 1 : (byte) 0);
    }

    /**
     * A field written as null reads back as null; the class loaders let Parcel locate the concrete
     * types.
     */
    public ItineraryHolder(Parcel in) {
        this.departure = in.readParcelable(CalvevelMarker.Builder.class.getClassLoader());
        this.step = in.readParcelable(CalvevelMarker.Builder.class.getClassLoader());
        this.arrival = in.readParcelable(CalvevelMarker.Builder.class.getClassLoader());
        this.polyline = in.readParcelable(CalvevelPolyline.class.getClassLoader());
        this.displayWholeRoute = in.readByte() != 0;
    }

    /**
     * Parcelable requires this field so the platform can rebuild holders, and arrays of holders,
     * from a Parcel.
     */
    public static final Parcelable.Creator<ItineraryHolder> CREATOR = new Parcelable.Creator<ItineraryHolder>() {
        @Override
        public ItineraryHolder createFromParcel(Parcel source) {
            return new ItineraryHolder(source);
        }

        @Override
        public ItineraryHolder[] newArray(int size) {
            return new ItineraryHolder[size];
        }
    };

    /**
     * @return a new builder with departure and arrival marker
     */
    public static Builder newBuilder(@NonNull CalvevelMarker.Builder departure, @NonNull CalvevelMarker.Builder arrival) {
        // The checks run at runtime because @NonNull is only an annotation. A null marker fails
        // here with IllegalArgumentException instead of failing later in the Builder constructor,
        // which calls getPosition on it.
        if (departure == null) {
            throw new IllegalArgumentException("departure must not be null");
        }
        if (arrival == null) {
            throw new IllegalArgumentException("arrival must not be null");
        }
        return new Builder(departure, arrival);
    }

    /**
     * @return a new builder with departure and arrival position
     */
    public static Builder newBuilder(@NonNull LatLng departureLatLng, @NonNull LatLng arrivalLatLng) {
        // Same checks for bare positions; this path leaves every marker field null, so the built
        // holder carries no departure or arrival marker.
        if (departureLatLng == null) {
            throw new IllegalArgumentException("departure must not be null");
        }
        if (arrivalLatLng == null) {
            throw new IllegalArgumentException("arrival must not be null");
        }
        return new Builder(departureLatLng, arrivalLatLng);
    }

    /**
     * Collects the itinerary inputs and is itself Parcelable, so an itinerary that is still being
     * configured can travel between components before build is called.
     */
    public static final class Builder implements Parcelable {
        @Nullable
        public CalvevelMarker.Builder departure;
        @Nullable
        public CalvevelMarker.Builder step;
        @Nullable
        public CalvevelMarker.Builder arrival;
        @Nullable
        public CalvevelPolyline polyline;
        @NonNull
        public LatLng departureLatLng;
        @Nullable
        public LatLng stepLatLng;
        @NonNull
        public LatLng arrivalLatLng;
        public boolean displayWholeRoute;
        /**
         * Read only when no polyline was supplied; it defaults to false, and in that case the
         * holder gets no line.
         */
        public boolean relyAsCrowFlies;

        /**
         * @param departure the departure marker
         * @param arrival   the arrival marker
         */
        public Builder(@NonNull CalvevelMarker.Builder departure, @NonNull CalvevelMarker.Builder arrival) {
            // The positions are copied from the markers at construction time, so the crow-flies
            // line uses the marker positions as they were then.
            this.departure = departure;
            this.arrival = arrival;
            this.departureLatLng = this.departure.getPosition();
            this.arrivalLatLng = this.arrival.getPosition();
        }

        /**
         * @param departureLatLng the departure position
         * @param arrivalLatLng   the arrival position
         */
        public Builder(@NonNull LatLng departureLatLng, @NonNull LatLng arrivalLatLng) {
            this.departureLatLng = departureLatLng;
            this.arrivalLatLng = arrivalLatLng;
        }

        /**
         * Setting a step marker also sets stepLatLng from its position; passing null clears only
         * the marker and leaves any earlier stepLatLng in place.
         */
        public Builder step(@Nullable CalvevelMarker.Builder step) {
            this.step = step;
            if (this.step != null) {
                this.step(this.step.getPosition());
            }
            return this;
        }

        public Builder step(@Nullable LatLng stepLatLng) {
            this.stepLatLng = stepLatLng;
            return this;
        }

        public Builder polyLine(@Nullable CalvevelPolyline polyline) {
            this.polyline = polyline;
            return this;
        }

        public ItineraryHolder build() {
            return new ItineraryHolder(this);
        }

        public Builder displayWholeRoute(boolean displayWholeRoute) {
            this.displayWholeRoute = displayWholeRoute;
            return this;
        }

        public Builder relyAsCrowFliesIfNoRouteSupplied(boolean relyAsCrowFlies) {
            this.relyAsCrowFlies = relyAsCrowFlies;
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes all nine fields in a fixed order, with relyAsCrowFlies before displayWholeRoute;
         * the Parcel constructor below reads them in exactly this sequence.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.departure, flags);
            dest.writeParcelable(this.step, flags);
            dest.writeParcelable(this.arrival, flags);
            dest.writeParcelable(this.departureLatLng, flags);
            dest.writeParcelable(this.stepLatLng, flags);
            dest.writeParcelable(this.arrivalLatLng, flags);
            dest.writeParcelable(this.polyline, flags);
            dest.writeByte(this.relyAsCrowFlies ? (byte) 1 : (byte) 0);
            dest.writeByte(this.displayWholeRoute ? (byte) 1 : (byte) 0);
        }

        /**
         * Must mirror writeToParcel field for field; a new field has to be added at the same
         * position in both methods.
         */
        public Builder(Parcel in) {
            this.departure = in.readParcelable(CalvevelMarker.Builder.class.getClassLoader());
            this.step = in.readParcelable(CalvevelMarker.Builder.class.getClassLoader());
            this.arrival = in.readParcelable(CalvevelMarker.Builder.class.getClassLoader());
            this.departureLatLng = in.readParcelable(LatLng.class.getClassLoader());
            this.stepLatLng = in.readParcelable(LatLng.class.getClassLoader());
            this.arrivalLatLng = in.readParcelable(LatLng.class.getClassLoader());
            this.polyline = in.readParcelable(CalvevelPolyline.class.getClassLoader());
            this.relyAsCrowFlies = in.readByte() != 0;
            this.displayWholeRoute = in.readByte() != 0;
        }

        public static final Creator<Builder> CREATOR = new Creator<Builder>() {
            @Override
            public Builder createFromParcel(Parcel source) {
                return new Builder(source);
            }

            @Override
            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };

        /**
         * Static accessors used by the holder constructor; they return the fields as stored,
         * including null.
         */
        public static CalvevelMarker.Builder getDeparture(Builder builder) {
            return builder.departure;
        }

        public static CalvevelMarker.Builder getStep(Builder builder) {
            return builder.step;
        }

        public static CalvevelMarker.Builder getArrival(Builder builder) {
            return builder.arrival;
        }

        public static CalvevelPolyline getPolyline(Builder builder) {
            return builder.polyline;
        }

        public static boolean isRelyAsCrowFlies(Builder builder) {
            return builder.relyAsCrowFlies;
        }

        public static LatLng getDepartureLatLng(Builder builder) {
            return builder.departureLatLng;
        }

        public static LatLng getStepLatLng(Builder builder) {
            return builder.stepLatLng;
        }

        public static LatLng getArrivalLatLng(Builder builder) {
            return builder.arrivalLatLng;
        }

        public static boolean isDisplayWholeRoute(Builder builder) {
            return builder.displayWholeRoute;
        }
    }
}
