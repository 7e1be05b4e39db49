/*
 * Collects styled map features (markers, polygons and polylines) and styles them from one shared
 * Builder. The create methods turn raw coordinates into a marker builder, a polygon or a polyline
 * using the builder's point, polygon and line settings. They do not store the result, so callers
 * pass what they build to the matching add method. The three lists start null and are created on
 * the first add. getBounds merges whatever has been added into one bounding box.
 */
package com.calvevel.map;

import android.graphics.Bitmap;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.geojson.Point;
import com.calvevel.common.model.GeoBounds;
import com.calvevel.common.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class GeoJsonHolder {
    /**
     * Each list stays null until the first matching add call, so readers must handle null rather
     * than expect an empty list.
     */
    public List<CalvevelMarker> markers;
    public List<CalvevelPolygon> polygons;
    public List<CalvevelPolyline> polylines;
    /**
     * Style source read by every create method; the reference never changes, but its fields are
     * public and mutable, so changing them later affects features created afterwards.
     */
    public final Builder builder;


    public GeoJsonHolder(Builder builder) {
        this.builder = builder;
    }

    /**
     * Starts a marker at latLng and applies both anchor forms from the builder: the deprecated x/y
     * fractions first, then the named anchor. A bitmap icon takes precedence over a resource id.
     * When the icon is null and the id is 0, no icon call is made, so the marker builder keeps its
     * own default. The builder is returned unbuilt so callers can add more options before
     * building.
     */
    public CalvevelMarker.Builder createMarkerBuilder(LatLng latLng) {
        CalvevelMarker.Builder markerBuilder = CalvevelMarker.newBuilder(latLng)
                .anchors(Builder.getAnchorX(builder), Builder.getAnchorY(builder))
                .anchors(Builder.getAnchor(builder));
        if (Builder.getIcon(builder) != null) {
            markerBuilder.icon(Builder.getIcon(builder));
        } else if (Builder.getIconResId(builder) != 0) {
            markerBuilder.icon(Builder.getIconResId(builder));
        }
        return markerBuilder;
    }

    /**
     * Applies the stroke color, fill color and alpha from stylePolygon; if that was never called,
     * all three are 0, the Java field defaults.
     */
    public CalvevelPolygon createPolygon(List<Point> coordinates) {
        CalvevelPolygon polygon = new CalvevelPolygon(coordinates);
        polygon.strokeColor(Builder.getStrokeColor(builder));
        polygon.fillColor(Builder.getFillColor(builder));
        polygon.alpha(Builder.getAlpha(builder));
        return polygon;
    }

    /**
     * Wraps the coordinates in a single section carrying line alpha, width and color, then builds
     * the polyline with the white-stroke flag; if styleLineStrings was never called, these fall
     * back to 0 and false.
     */
    public CalvevelPolyline createPolyline(List<Point> coordinates) {
        return new CalvevelPolyline.Builder()
                .withWhiteStrokeForSolid(Builder.isWhiteStrokeForSolid(builder))
                .addSection(new CalvevelSection.Builder(coordinates)
                        .alpha(Builder.getLineAlpha(builder))
                        .width(Builder.getLineWidth(builder))
                        .color(Builder.getLineColor(builder))
                        .build())
                .build();
    }

    /**
     * Creates the list lazily so a holder with no markers allocates nothing; duplicates are not
     * checked and insertion order is kept.
     */
    public void addMarker(CalvevelMarker marker) {
        if (markers == null) {
            markers = new ArrayList<>();
        }
        markers.add(marker);
    }

    public void addPolygon(CalvevelPolygon polygon) {
        if (polygons == null) {
            polygons = new ArrayList<>();
        }
        polygons.add(polygon);
    }

    public void addPolyline(CalvevelPolyline polyline) {
        if (polylines == null) {
            polylines = new ArrayList<>();
        }
        polylines.add(polyline);
    }

    /**
     * Returns the live list itself, or null when nothing was added.
     */
    @Nullable
    public List<CalvevelMarker> getMarkers() {
        return markers;
    }

    @Nullable
    public List<CalvevelPolygon> getPolygons() {
        return polygons;
    }

    @Nullable
    public List<CalvevelPolyline> getPolylines() {
        return polylines;
    }

    /**
     * Always returns a new GeoBounds. Each marker adds its single position, while each polygon and
     * polyline contributes its own precomputed bounds. With nothing added, the result is an
     * untouched new GeoBounds.
     */
    @NonNull
    public GeoBounds getBounds() {
        GeoBounds bounds = new GeoBounds();
        if (markers != null) {
            for (CalvevelMarker marker : markers) {
                bounds.addPoint(marker.getPosition());
            }
        }
        if (polygons != null) {
            for (CalvevelPolygon polygon : polygons) {
                bounds.addBounds(polygon.getBounds());
            }
        }
        if (polylines != null) {
            for (CalvevelPolyline polyline : polylines) {
                bounds.addBounds(polyline.getBounds());
            }
        }
        return bounds;
    }

    public static Builder newBuilder(String tag) {
        return new Builder(tag);
    }

    /**
     * Mutable style settings: the stylePoint overloads set the marker icon and anchor,
     * stylePolygon sets the polygon colors and alpha, and styleLineStrings sets the line
     * appearance and stroke flag.
     */
    public static class Builder {
        public final String tag;

        public Bitmap icon;
        @DrawableRes
        public int iconResId;
        /**
         * The defaults 0.5 and 1.0 stay in place unless a deprecated stylePoint overload
         * overwrites them; the non-deprecated overloads never touch these two fields.
         */
        @Deprecated
        public float anchorX = 0.5f;
        @Deprecated
        public float anchorY = 1.0f;
        @CalvevelMarker.ICON_ANCHOR
        public String anchor = "bottom";

        public int strokeColor;
        public int fillColor;
        public float alpha;

        public float lineWidth;
        public int lineColor;
        public float lineAlpha;
        public boolean whiteStrokeForSolid;

        public Builder(String tag) {
            this.tag = tag;
        }

        /**
         * Every stylePoint overload sets one icon source and clears the other (icon to null or
         * iconResId to 0), so createMarkerBuilder only sees the one set last.
         */
        public Builder stylePoint(@DrawableRes int iconResId) {
            this.iconResId = iconResId;
            this.icon = null;
            return this;
        }

        @Deprecated
        public Builder stylePoint(@DrawableRes int iconResId, @FloatRange(from = 0, to = 1) float anchorX, @FloatRange(from = 0, to = 1) float anchorY) {
            this.iconResId = iconResId;
            this.icon = null;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            return this;
        }

        public Builder stylePoint(@DrawableRes int iconResId,@CalvevelMarker.ICON_ANCHOR String anchor) {
            this.iconResId = iconResId;
            this.icon = null;
            this.anchor = anchor;
            return this;
        }

        public Builder stylePoint(Bitmap icon) {
            this.iconResId = 0;
            this.icon = icon;
            return this;
        }

        @Deprecated
        public Builder stylePoint(Bitmap icon, @FloatRange(from = 0, to = 1) float anchorX, @FloatRange(from = 0, to = 1) float anchorY) {
            this.iconResId = 0;
            this.icon = icon;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            return this;
        }

        public Builder stylePoint(Bitmap icon, @CalvevelMarker.ICON_ANCHOR String anchor) {
            this.iconResId = 0;
            this.icon = icon;
            this.anchor = anchor;
            return this;
        }

        public Builder stylePolygon(@ColorInt int strokeColor, @ColorInt int fillColor, @FloatRange(from = 0, to = 1) float alpha) {
            this.strokeColor = strokeColor;
            this.fillColor = fillColor;
            this.alpha = alpha;
            return this;
        }

        public Builder styleLineStrings(@ColorInt int lineColor, @FloatRange(from = 0, to = 1) float lineAlpha, @FloatRange(from = 0) float lineWidth, boolean whiteStrokeForSolid) {
            this.lineColor = lineColor;
            this.lineAlpha = lineAlpha;
            this.lineWidth = lineWidth;
            this.whiteStrokeForSolid = whiteStrokeForSolid;
            return this;
        }

        public GeoJsonHolder build() {
            return new GeoJsonHolder(this);
        }

        /**
         * These static accessors take the builder explicitly and return its public fields as
         * stored, with no defaults or checks.
         */
        public static String getAnchor(Builder builder) {
            return builder.anchor;
        }

        public static int getStrokeColor(Builder builder) {
            return builder.strokeColor;
        }

        public static int getFillColor(Builder builder) {
            return builder.fillColor;
        }

        public static float getAlpha(Builder builder) {
            return builder.alpha;
        }

        public static float getAnchorX(Builder builder) {
            return builder.anchorX;
        }

        public static float getAnchorY(Builder builder) {
            return builder.anchorY;
        }

        public static Bitmap getIcon(Builder builder) {
            return builder.icon;
        }

        public static int getIconResId(Builder builder) {
            return builder.iconResId;
        }

        public static int getLineColor(Builder builder) {
            return builder.lineColor;
        }

        public static float getLineWidth(Builder builder) {
            return builder.lineWidth;
        }

        public static float getLineAlpha(Builder builder) {
            return builder.lineAlpha;
        }
        public static boolean isWhiteStrokeForSolid(Builder builder) {
            return builder.whiteStrokeForSolid;
        }
    }
}
