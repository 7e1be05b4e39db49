/*
 * Holds a route line as a list of Mapbox PolylineOptions segments, a GeoBounds covering their
 * points, and drawing settings: dash pattern, dot spacing and width, gradient and cap expressions.
 * Builder collects CalvevelSection inputs, and the constructor turns each one into segments
 * through addSection; mDisplayedStyle records the StyleSection each segment is drawn with. A route
 * section gives one segment per feature and also records intersection points where one multi-path
 * section hands over to the next. color() and colorSection() recolor segments without losing their
 * style entry; only color() notifies the listener. Parceling sends Expressions as their string
 * form and rebuilds them with Expression.raw.
 */
package com.calvevel.map;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.calvevel.common.model.GeoBounds;
import com.calvevel.common.model.LatLng;
import com.calvevel.utils.Logger;
import com.calvevel.webservices.resource.json.geojson.CalvevelFeature;
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute;
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathSection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class CalvevelPolyline implements Parcelable
{
    /**
     * Segments in the order they were added; colorSection indexes into this list. The constructor
     * stores the Builder's list itself, so sections append into that same list.
     */
    @NonNull
    public final List<PolylineOptions> polylineOptions;

    /**
     * The Builder's GeoBounds instance; every point added through addSection or addStyledPath
     * widens it.
     */
    @NonNull
    public final GeoBounds bounds;

    /**
     * Copied from Builder.whiteStrokeForSolid and otherwise only carried through parceling and
     * equality.
     */
    public boolean usingWhiteStroke;
    /**
     * Becomes true as soon as any route section is added, even one with no multi-path sections.
     */
    public boolean withIntersectionChangeMode;

    /**
     * One entry per multi-path section except the last: the final LatLng of that section's last
     * feature.
     */
    @Nullable
    public List<LatLng> intersectionPoints;

    @Nullable
    public PolylineListener listener = null;

    /**
     * Defaults to Builder.DEFAULT_DASH_PATTERN and is parceled as a primitive float array.
     */
    public Float[] dashPattern;
    /**
     * Gap used by getDotSpacingPattern; null there means no dot pattern.
     */
    public Float dotSpacing;
    public Expression whiteStrokeWidth;
    public Expression radiusWidth;
    public Expression lineWidth;
    public Expression lineGradient;
    public Expression lineCap;
    /**
     * Keys are the mutable segment objects. applyColor removes an entry before changing its key's
     * color and puts it back afterwards, because mutating a key while it sits in a HashMap can
     * strand the entry under its old hash.
     */
    public Map<PolylineOptions, StyleSection> mDisplayedStyle = new HashMap<>(); // keep track of current active style

    /**
     * Sections are converted only after every field has been copied, so addSection appends into
     * the Builder's list and bounds and starts with an empty intersection list.
     */
    public CalvevelPolyline(@NonNull Builder builder)
    {
        this.withIntersectionChangeMode = false; // by default return no intersection change mode
        this.intersectionPoints = new ArrayList<>();
        this.polylineOptions = builder.polylineOptions;
        this.bounds = builder.bounds;
        this.dashPattern = builder.dashPattern;
        this.dotSpacing = builder.dotSpacing;
        this.whiteStrokeWidth = builder.whiteStrokeWidth;
        this.lineCap = builder.lineCap;
        this.lineWidth = builder.lineWidth;
        this.radiusWidth = builder.radiusWidth;
        this.usingWhiteStroke = builder.whiteStrokeForSolid;
        this.lineGradient = builder.lineGradient;

        if (builder.sections != null && !builder.sections.isEmpty())
        {
            for (CalvevelSection section : builder.sections)
            {
                addSection(section);
            }
        }
    }

    public void setListener(@Nullable PolylineListener listener)
    {
        this.listener = listener;
    }

    /**
     * Reads in exactly the order writeToParcel writes: segments, style map, intersection points,
     * bounds, the two flags, dash pattern, dot spacing, and then lineWidth, radiusWidth,
     * whiteStrokeWidth, lineGradient and lineCap. The listener is not restored.
     */
    public CalvevelPolyline(Parcel in)
    {
        polylineOptions = new ArrayList<>();
        in.readTypedList(polylineOptions, PolylineOptions.CREATOR);
        // mDisplayedStyle already exists here because field initializers run before the
        // constructor body.
        in.readMap(mDisplayedStyle, CalvevelPolyline.class.getClassLoader());
        intersectionPoints = new ArrayList<>();
        in.readTypedList(intersectionPoints, LatLng.CREATOR);
        bounds = in.readParcelable(GeoBounds.class.getClassLoader());
        // The flags were written as 1 or 0, so any value above zero restores true.
        usingWhiteStroke = in.readInt() > 0;
        withIntersectionChangeMode = in.readInt() > 0;

        // A null array written by writeFloatArray comes back as null, which keeps dashPattern
        // null.
        float[] primitiveFloatArray = in.createFloatArray();
        dashPattern = null;

        if (primitiveFloatArray != null)
        {
            dashPattern = new Float[primitiveFloatArray.length];
            for (int i = 0; i < primitiveFloatArray.length; ++i)
            {
                dashPattern[i] = primitiveFloatArray[i];
            }
        }

        // readValue restores a null dotSpacing as null rather than failing to unbox it.
        dotSpacing = (Float) in.readValue(Float.class.getClassLoader());
        lineWidth = readExpression(in);
        radiusWidth = readExpression(in);
        whiteStrokeWidth = readExpression(in);
        lineGradient = readExpression(in);
        lineCap = readExpression(in);
    }

    //region Getter PolylineOptions

    public List<PolylineOptions> getPolylineOptions()
    {
        return polylineOptions;
    }

    //endregion

    //region Getter Bounds

    public GeoBounds getBounds()
    {
        return bounds;
    }

    //endregion

    //region Getter/Setter Intersection Change Mode

    @Nullable
    public List<LatLng> getIntersectionChangeMode()
    {
        // Returns the intersection point list itself, not a copy; the on/off flag is read through
        // isWithIntersectionChangeMode.
        return intersectionPoints;
    }

    public boolean isWithIntersectionChangeMode()
    {
        return withIntersectionChangeMode;
    }

    //endregion

    //region Getter/Setter Dash Pattern

    public Float[] getDashPattern()
    {
        return dashPattern;
    }

    public void setDashPattern(Float[] dashPattern)
    {
        this.dashPattern = dashPattern;
    }

    //endregion

    //region Getter/Setter Dot Spacing

    public Float getDotSpacing()
    {
        return dotSpacing;
    }

    public void setDotSpacing(Float dotSpacing)
    {
        this.dotSpacing = dotSpacing;
    }

    /**
     * Builds a zero-length dash followed by a gap of dotSpacing; with the default of 2 this gives
     * {0, 2}. A null dotSpacing gives null.
     */
    public Float[] getDotSpacingPattern()
    {
        Float[] pattern = null;
        if (dotSpacing != null)
        {
            pattern = new Float[]{0f, dotSpacing};
        }
        return pattern;
    }

    //endregion

    //region Getter/Setter Line Cap

    @Nullable
    public Expression getLineCap()
    {
        return lineCap;
    }

    //endregion

    //region Getter/Setter Radius Width

    @Nullable
    public Expression getRadiusWidth()
    {
        return radiusWidth;
    }

    //endregion

    //region Getter/Setter White Stroke Width

    public boolean isUsingWhiteStroke()
    {
        return usingWhiteStroke;
    }

    @Nullable
    public Expression getWhiteStrokeWidth()
    {
        return whiteStrokeWidth;
    }

    //endregion

    //region Getter/Setter Line Width

    @Nullable
    public Expression getLineWidth()
    {
        return lineWidth;
    }

    //endregion

    //region Getter/Setter Line Gradient

    @Nullable
    public Expression getLineGradient()
    {
        return lineGradient;
    }

    //endregion

    //region Public Methods

    public void addSection(@NonNull CalvevelSection section)
    {
        // Only one geometry source is used: the route wins, then latLngs, then points, and the
        // others are ignored.
        CalvevelMultiPathRoute route = section.route;

        if (route != null)
        {
            this.withIntersectionChangeMode = true;
            List<CalvevelMultiPathSection> sectionList = route.getSections();
            // Route features always use DEFAULT_ALPHA and a width chosen from their style; the
            // section's own width, alpha and color are not applied here.
            if (!sectionList.isEmpty())
            {
                int count = 0;
                for (CalvevelMultiPathSection calvevelMultiPathSection : sectionList)
                {
                    // The last multi-path section ends the route, so it contributes no
                    // intersection point.
                    boolean intersectionSection = count == sectionList.size() - 1;
                    List<CalvevelFeature> featureList = calvevelMultiPathSection.getFeatures();

                    // Each feature becomes its own segment with its own color and style.
                    for (int i = 0, featureListSize = featureList.size(); i < featureListSize; i++)
                    {
                        CalvevelFeature feature = featureList.get(i);
                        // An empty or unparsable color string leaves NO_COLOR, and the segment
                        // keeps its default color.
                        int color = CalvevelSection.NO_COLOR;
                        String featureColor = feature.getColor();

                        if (!featureColor.isEmpty())
                        {
                            try
                            {
                                color = Color.parseColor(featureColor);
                            } catch (Exception e)
                            {
                                Logger.e(e.getMessage());
                            }
                        }
                        // The feature's display style decides both the recorded StyleSection and
                        // the width below.
                        StyleSection style = StyleSection.Companion.find(feature.getDisplayStyle());
                        float width;

                        // SOLID and all dotted styles get 6, DASHED gets 4, and any other style
                        // gets DEFAULT_WIDTH of 5.5.
                        switch (style)
                        {
                            case SOLID:
                            case DOTTED:
                            case DOTTED_NO_INTERPOLATED:
                            case DOTTED_MAPBOX:
                                width = CalvevelSection.DOTTED_WIDTH;
                                break;

                            case DASHED:
                                width = CalvevelSection.DASHED_WIDTH;
                                break;

                            default:
                                width = CalvevelSection.DEFAULT_WIDTH;
                                break;
                        }
                        addStyledListPath(feature.getLatLngList(), CalvevelSection.DEFAULT_ALPHA, width, color, style);
                        // Example: with three multi-path sections of two features each, only
                        // feature index 1 of sections 0 and 1 qualifies, so two intersection
                        // points are added; a qualifying feature with no points adds none.
                        boolean intersectionPoint = i == featureListSize - 1;

                        if (!intersectionSection && intersectionPoint && !feature.getLatLngList().isEmpty())
                        {
                            intersectionPoints.add(feature.getLatLngList().get(feature.getLatLngList().size() - 1));
                        }
                    }

                    count++;
                }
            }
        }
        else if (section.latLngs != null)
        {
            // An empty array adds no segment and leaves bounds unchanged.
            if (section.latLngs.length > 0)
            {
                addStyledPath(section.latLngs, section.alpha, section.width, section.color, section.style);
            }
        }
        else if (section.points != null)
        {
            // Unlike the latLngs case, a segment is created here even for an empty points list.
            PolylineOptions mapboxSection = new PolylineOptions();

            if (!section.points.isEmpty())
            {
                for (Point point : section.points)
                {
                    double lat = point.latitude();
                    double lng = point.longitude();
                    double elevation = point.altitude();
                    com.mapbox.mapboxsdk.geometry.LatLng mapboxLatLng = new com.mapbox.mapboxsdk.geometry.LatLng(lat, lng, elevation);
                    mapboxSection.add(mapboxLatLng);
                    // Altitude stays on the native point; bounds receive only latitude and
                    // longitude.
                    bounds.addPoint(lat, lng);
                }
            }
            mapboxSection.width(section.width);
            mapboxSection.alpha(section.alpha);

            // NO_COLOR leaves the segment at the Mapbox default color.
            if (section.color != CalvevelSection.NO_COLOR)
            {
                mapboxSection.color(section.color);
            }
            // The style is recorded before the segment joins the list, so getStyle finds it
            // straight away.
            mDisplayedStyle.put(mapboxSection, section.style);
            polylineOptions.add(mapboxSection);
        }
    }

    private void addStyledListPath(@NonNull List<LatLng> latLngs, float alpha, float width, @ColorInt int color, StyleSection style)
    {
        // Converts to an array so route features share the same segment-building path as array
        // sections.
        addStyledPath(latLngs.toArray(new LatLng[latLngs.size()]), alpha, width, color, style);
    }

    /**
     * Builds one segment from latLngs, records its style and widens bounds with the same points. A
     * color of CalvevelSection.NO_COLOR keeps the default color.
     */
    private void addStyledPath(@NonNull LatLng[] latLngs, float alpha, float width, @ColorInt int color, StyleSection style)
    {
        PolylineOptions mapboxSection = new PolylineOptions();
        mapboxSection.alpha(alpha);
        mapboxSection.width(width);

        if (color != CalvevelSection.NO_COLOR)
        {
            mapboxSection.color(color);
        }
        for (LatLng latLng : latLngs)
        {
            com.mapbox.mapboxsdk.geometry.LatLng nativeLatLng = LatLngUtils.toNativeLatLng(latLng);
            mapboxSection.add(nativeLatLng);
        }
        mDisplayedStyle.put(mapboxSection, style);
        polylineOptions.add(mapboxSection);
        bounds.addPoints(latLngs);
    }

    /**
     * Recolors every segment while keeping each one's recorded style, then fires the listener once
     * for the whole line.
     */
    public void color(@ColorInt int color)
    {
        for (PolylineOptions polylineOptions : polylineOptions)
        {
            applyColor(polylineOptions, color);
        }

        if (listener != null)
        {
            listener.onColorChanged(this);
        }
    }

    /**
     * Takes the entry out, recolors the key and reinserts it with the same style, so later lookups
     * by the recolored segment still succeed.
     */
    private void applyColor(PolylineOptions mapboxSection, @ColorInt int color)
    {
        // A segment with no entry gets one mapped to null, which getStyle still reads as SOLID.
        StyleSection style = mDisplayedStyle.get(mapboxSection);
        mDisplayedStyle.remove(mapboxSection);
        mapboxSection.color(color);
        mDisplayedStyle.put(mapboxSection, style);
    }

    /**
     * Returns SOLID for segments that have no entry or a null one, for example segments passed
     * into Builder(List, GeoBounds).
     */
    public StyleSection getStyle(PolylineOptions section)
    {
        StyleSection style = mDisplayedStyle.get(section);

        if (style == null)
        {
            style = StyleSection.SOLID;
        }

        return style;
    }

    /**
     * The index must be within the segment list, because List.get throws IndexOutOfBoundsException
     * otherwise. Unlike color(), this does not notify the listener.
     */
    public void colorSection(int sectionIndex, @ColorInt int color)
    {
        PolylineOptions polylineOption = polylineOptions.get(sectionIndex);
        if (polylineOption != null)
        {
            applyColor(polylineOption, color);
        }
    }

    /**
     * Decodes the encoded polyline format. Each value is a delta stored in 5-bit chunks offset by
     * 63, with 0x20 marking that more chunks follow. Each point is built from two values, latitude
     * then longitude, at five decimal places. Example: "AB" gives deltas 1 and -2, so one point
     * (0.00001, -0.00002). An empty string gives an empty list.
     */
    public static List<LatLng> decodePolyline(String polyline)
    {
        List<LatLng> poly = new ArrayList<>();
        int index = 0, len = polyline.length();
        int lat = 0, lng = 0;

        while (index < len)
        {
            int b, shift = 0, result = 0;
            // This loop does not check the length, so input that ends inside a latitude value
            // makes charAt throw StringIndexOutOfBoundsException.
            do
            {
                b = polyline.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);

            // The lowest bit carries the sign: an odd result means negative, so 3 becomes ~1,
            // which is -2, and 2 becomes 1.
            int dLat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            // Deltas accumulate, so each point is relative to the previous one and the first point
            // is relative to zero.
            lat += dLat;

            shift = 0;
            result = 0;
            // the longitude stops at the end of the input
            while (index < len)
            {
                b = polyline.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
                if (b < 0x20)
                {
                    break;
                }
            }

            int dLng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dLng;

            // Dividing by 1E5 turns the integer sums back into degrees with five decimal places.
            LatLng p = new LatLng((((double) lat / 1E5)),
                    (((double) lng / 1E5)));
            poly.add(p);
        }
        return poly;
    }

//endregion

    //region Interface overrides

    @Override
    public boolean equals(@Nullable Object obj)
    {
        // Object.equals is identity here, so the same instance short-circuits to true.
        if (super.equals(obj))
        {
            return true;
        }

        // Exact class match; the class is final, so no subclass could compare equal anyway.
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }

        CalvevelPolyline polyline = (CalvevelPolyline) obj;

        // Equality compares every field mixed into hashCode(), and the listener does not take
        // part in it.
        return Objects.equals(polylineOptions, polyline.polylineOptions)
                && Objects.equals(mDisplayedStyle, polyline.mDisplayedStyle)
                && Objects.equals(intersectionPoints, polyline.intersectionPoints)
                && Objects.equals(bounds, polyline.bounds)
                && usingWhiteStroke == polyline.usingWhiteStroke
                && withIntersectionChangeMode == polyline.withIntersectionChangeMode
                && Arrays.equals(dashPattern, polyline.dashPattern)
                && Objects.equals(dotSpacing, polyline.dotSpacing)
                && Objects.equals(lineWidth, polyline.lineWidth)
                && Objects.equals(radiusWidth, polyline.radiusWidth)
                && Objects.equals(whiteStrokeWidth, polyline.whiteStrokeWidth)
                && Objects.equals(lineGradient, polyline.lineGradient)
                && Objects.equals(lineCap, polyline.lineCap);
    }

    @Override
    public int hashCode()
    {
        // Mixes the same fields as equals with the usual multiplier of 31, so objects that are
        // equal produce equal hashes.
        int result = (polylineOptions != null ? polylineOptions.hashCode() : 0);
        result = 31 * result + mDisplayedStyle.hashCode();
        result = (31 * result) + (intersectionPoints != null ? intersectionPoints.hashCode() : 0);
        result = 31 * result + bounds.hashCode();
        result = 31 * result + (usingWhiteStroke ? 1 : 0);
        result = 31 * result + (withIntersectionChangeMode ? 1 : 0);
        // Arrays.hashCode hashes contents, matching the Arrays.equals comparison; an array's own
        // hashCode is based on identity.
        result = 31 * result + (dashPattern != null ? Arrays.hashCode(dashPattern) : 0);
        result = 31 * result + (dotSpacing != null ? dotSpacing.hashCode() : 0);
        result = 31 * result + (lineWidth != null ? lineWidth.hashCode() : 0);
        result = 31 * result + (radiusWidth != null ? radiusWidth.hashCode() : 0);
        result = 31 * result + (whiteStrokeWidth != null ? whiteStrokeWidth.hashCode() : 0);
        result = 31 * result + (lineGradient != null ? lineGradient.hashCode() : 0);
        result = 31 * result + (lineCap != null ? lineCap.hashCode() : 0);

        return result;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order here is the contract read by the Parcel constructor; adding a field means
        // adding it at the same position in both.
        dest.writeTypedList(polylineOptions);
        dest.writeMap(mDisplayedStyle);
        dest.writeTypedList(intersectionPoints);
        dest.writeParcelable(bounds, flags);
        dest.writeInt(usingWhiteStroke ? 1 : 0);
        dest.writeInt(withIntersectionChangeMode ? 1 : 0);

        // Float[] is unboxed because Parcel writes primitive float arrays; a null element inside
        // dashPattern would throw NullPointerException on unboxing.
        float[] primitiveFloatArray = null;
        if (dashPattern != null)
        {
            primitiveFloatArray = new float[dashPattern.length];
            for (int i = 0; i < dashPattern.length; ++i)
            {
                primitiveFloatArray[i] = dashPattern[i];
            }
        }
        dest.writeFloatArray(primitiveFloatArray);
        // writeValue tags the type, so a null dotSpacing survives the round trip.
        dest.writeValue(dotSpacing);
        // Expressions are stored as their toString() text and rebuilt by readExpression; null is
        // written as a null string.
        dest.writeString(lineWidth == null ? null : lineWidth.toString());
        dest.writeString(radiusWidth == null ? null : radiusWidth.toString());
        dest.writeString(whiteStrokeWidth == null ? null : whiteStrokeWidth.toString());
        dest.writeString(lineGradient == null ? null : lineGradient.toString());
        dest.writeString(lineCap == null ? null : lineCap.toString());
    }

    @Nullable
    private static Expression readExpression(Parcel in)
    {
        String json = in.readString();
        // A null string, meaning no expression was written, returns null instead of calling
        // Expression.raw.
        return json == null ? null : Expression.raw(json);
    }

    public static final Creator<CalvevelPolyline> CREATOR = new Creator<CalvevelPolyline>()
    {
        public CalvevelPolyline createFromParcel(Parcel in)
        {
            return new CalvevelPolyline(in);
        }

        public CalvevelPolyline[] newArray(int size)
        {
            return new CalvevelPolyline[size];
        }
    };

    //endregion

    //region Builder Class

    public static class Builder
    {
        /**
         * New Builders start with this same array instance, not a copy. The field is public and
         * not final, so changing its elements or reassigning it affects Builders created
         * afterwards.
         */
        public static Float[] DEFAULT_DASH_PATTERN = new Float[]{1.25f, 0.5f};
        public static Float DEFAULT_DOT_SPACING = 2f;
        public @Nullable
        Expression lineGradient;
        public @Nullable
        Expression whiteStrokeWidth;
        public @Nullable
        Expression radiusWidth;
        public @Nullable
        Expression lineWidth;
        public @Nullable
        Expression lineCap;
        /**
         * Becomes the built polyline's segment list itself; sections are appended after any
         * segments already here.
         */
        public @NonNull
        List<PolylineOptions> polylineOptions;
        public @NonNull
        List<CalvevelSection> sections;
        public @NonNull
        GeoBounds bounds;
        public Float[] dashPattern = DEFAULT_DASH_PATTERN;
        public Float dotSpacing = DEFAULT_DOT_SPACING;
        /**
         * Copied into CalvevelPolyline.usingWhiteStroke.
         */
        public boolean whiteStrokeForSolid;

        public Builder()
        {
            this.sections = new ArrayList<>();
            this.polylineOptions = new ArrayList<>();
            this.bounds = new GeoBounds();
        }

        /**
         * A null geoBounds is replaced with an empty GeoBounds. Segments passed in here get no
         * style entry, so getStyle reports SOLID for them.
         */
        public Builder(@NonNull List<PolylineOptions> polylineOptions, @Nullable GeoBounds geoBounds)
        {
            this.sections = new ArrayList<>();
            this.polylineOptions = polylineOptions;
            this.bounds = geoBounds != null ? geoBounds : new GeoBounds();
        }

        /**
         * Passing null turns the dash pattern off for the built polyline.
         */
        public Builder dashPattern(@Nullable Float[] value)
        {
            this.dashPattern = value;
            return this;
        }

        /**
         * Passing null makes getDotSpacingPattern return null.
         */
        public Builder dotSpacing(@Nullable Float value)
        {
            this.dotSpacing = value;
            return this;
        }

        public Builder whiteStrokeWidth(@Nullable Expression value)
        {
            this.whiteStrokeWidth = value;
            return this;
        }

        public Builder lineWidth(@Nullable Expression value)
        {
            this.lineWidth = value;
            return this;
        }

        public Builder radiusWidth(@Nullable Expression value)
        {
            this.radiusWidth = value;
            return this;
        }

        public Builder lineCap(@Nullable Expression value)
        {
            this.lineCap = value;
            return this;
        }

        public Builder withWhiteStrokeForSolid(boolean value)
        {
            this.whiteStrokeForSolid = value;
            return this;
        }


        public Builder lineGradient(@Nullable Expression value)
        {
            this.lineGradient = value;
            return this;
        }

        /**
         * Replaces the bounds; points from added sections are then added into this instance.
         */
        public Builder geoBounds(@NonNull GeoBounds value)
        {
            this.bounds = value;
            return this;
        }

        /**
         * Sections are only stored here; they become segments when build() runs.
         */
        public Builder addSection(@NonNull CalvevelSection value)
        {
            this.sections.add(value);
            return this;
        }

        /**
         * Each call creates a polyline that shares this Builder's list and bounds and runs the
         * sections again, so a second build() appends their segments to the same list a second
         * time.
         */
        public CalvevelPolyline build()
        {
            return new CalvevelPolyline(this);
        }
    }

    //endregion

    //region Interface PolylineListener

    public interface PolylineListener
    {
        /**
         * Fired by color() after every segment has been recolored; colorSection does not fire it.
         */
        void onColorChanged(CalvevelPolyline polyline);
    }

    //endregion
}
