/*
 * Holds a map style as an int of bit flags plus a family, with static bit helpers and setters that
 * derive a new flag set from the current one. Style and family changes made through the setters
 * reach applyStyle, which only acts when style or family actually differ. It records in
 * bitsChanged whether the gps, night or photo bits moved, then calls the subclass's reload.
 * Subclasses supply reload and the methods that apply or attach the style to a MapboxMap.
 */
package com.calvevel.map;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.calvevel.map.model.ActiveBackgroundPOI;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * In the {@link #style} field, each bit is a flag: photo, traffic, transport, bike path, night and gps.
 */
public abstract class MapStyle {

    /**
     * Family of styles to render.
     */
    public enum Family {
        DEFAULT_FAMILY,
        MAAS_IDF_FAMILY
    }

    /**
     * Building block of {@link MapStyle#style}.
     *
     * Each integer is used as a flag; several integers can be combined together with the logic inclusive or.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface Style {
    }

    /**
     * -1 has every bit set, so the has-bit getters all return true for it, while isDay and
     * isStandard return false.
     */
    public static final int UNSPECIFIED = -1;
    public static final int STANDARD = 0;
    public static final int PHOTO = 1;
    public static final int TRAFFIC_FLAG = 1 << 1;
    /**
     * Composites join PHOTO or NIGHT with one overlay flag; DAY equals STANDARD (0), so the day
     * variants are the bare flags.
     */
    public static final int PHOTO_TRAFFIC = PHOTO | TRAFFIC_FLAG;
    public static final int TRANSPORT_FLAG = 1 << 2;
    public static final int PHOTO_TRANSPORT = PHOTO | TRANSPORT_FLAG;
    public static final int BIKE_PATH_FLAG = 1 << 3;
    public static final int PHOTO_BIKE_PATH = PHOTO | BIKE_PATH_FLAG;
    public static final int NIGHT = 1 << 4;
    public static final int DAY = STANDARD;
    public static final int DAY_TRAFFIC = TRAFFIC_FLAG;
    public static final int DAY_TRANSPORT = TRANSPORT_FLAG;
    public static final int DAY_BIKE_PATH = BIKE_PATH_FLAG;
    public static final int NIGHT_TRAFFIC = NIGHT | TRAFFIC_FLAG;
    public static final int NIGHT_TRANSPORT = NIGHT | TRANSPORT_FLAG;
    public static final int NIGHT_BIKE_PATH = NIGHT | BIKE_PATH_FLAG;
    public static final int GPS_FLAG = 1 << 5;
    public static final int GPS_DAY = GPS_FLAG | DAY;
    public static final int GPS_NIGHT = GPS_FLAG | NIGHT;

    /**
     * Style to be applied for style change
     * initialized by Constructor
     */
    public @Style
    int style = UNSPECIFIED;

    public Family family = Family.DEFAULT_FAMILY;

    /**
     * Whether the style is loaded on the map.
     */
    public boolean loaded = false;

    /**
     * Whether the last style change modified the gps, night or photo bits.
     */
    public boolean bitsChanged = false;

    /**
     * Application context.
     */
    public Context context;

    /**
     * Name of the style.
     */
    public String name;

    public static final String STYLE_FILE_EXTENSION = ".json";

    public MapStyle(Context context, @Style int style) {
        this(context, style, Family.DEFAULT_FAMILY);
    }

    /**
     * Since style starts as UNSPECIFIED, applyStyle calls reload() here for any other style or
     * family, before a subclass's own field initializers have run.
     */
    public MapStyle(Context context, @Style int style, @NonNull Family family) {
        // Keeps the application context rather than the caller's.
        this.context = context.getApplicationContext();
        // So that reload is triggered if there is something to do
        applyStyle(style, family);
    }

    /**
     * Copies the context and style of the given map style.
     *
     * @param original the map style to copy
     */
    public MapStyle(MapStyle original) {
        // Only context and style are copied; the copy gets DEFAULT_FAMILY.
        this(original.context, original.style);
    }

    /**
     * True when the bits under testMask equal match; e.g. x = NIGHT_TRAFFIC (18), mask NIGHT (16),
     * match 16 gives true.
     */
    public static boolean hasBitsExactly(int x, int testMask, int match) {
        return (x & testMask) == match;
    }

    /**
     * XOR keeps only the bits that differ; e.g. 2 and 18 differ under mask 16 but not under mask
     * 2.
     */
    public static boolean differsIn(int x, int y, int testMask) {
        return ((x ^ y) & testMask) != 0;
    }

    public static int clearBits(int x, int mask) {
        return x & ~mask;
    }

    public static int setBits(int x, int mask) {
        return x | mask;
    }

    public static int toggleBits(int x, int mask) {
        return x ^ mask;
    }

    public static boolean hasBits(int x, int mask) {
        return hasBitsExactly(x, mask, mask);
    }

    public static boolean lacksBits(int x, int mask) {
        return !hasBits(x, mask);
    }

    /**
     * The toggle happens before the clear, so a bit present in both masks always ends cleared.
     */
    public static int toggleAndClearBits(int x, int toggle, int clear) {
        return clearBits(toggleBits(x, toggle), clear);
    }

    public final Family getFamily() { return family; }
    public final @Style int getStyle() { return style; }
    public final @NonNull String getName() { return name; }
    public final boolean isBikePath() { return hasBits(style, BIKE_PATH_FLAG); }
    public final boolean isDay() { return lacksBits(style, NIGHT); }
    public final boolean isGps() { return hasBits(style, GPS_FLAG); }
    public final boolean isNight() { return hasBits(style, NIGHT); }
    public final boolean isTraffic() { return hasBits(style, TRAFFIC_FLAG); }
    public final boolean isTransport() { return hasBits(style, TRANSPORT_FLAG); }
    public final boolean isPhoto() { return hasBits(style, PHOTO); }
    public final boolean isStandard() { return lacksBits(style, PHOTO); }

    public final void setFamily(Family family) { applyStyle(style, family); }
    public final void setStyle(@Style int style) { applyStyle(style, family); }

    public final void applyStyle(@Style int style, @NonNull Family family) {
        if (this.style != style || this.family != family) {
            // Example: DAY_TRAFFIC (2) to NIGHT_TRAFFIC (18) sets bitsChanged, while DAY (0) to
            // DAY_TRAFFIC (2) clears it; an unchanged style leaves the flag as it was.
            bitsChanged = differsIn(this.style, style, GPS_FLAG | NIGHT | PHOTO);
            this.style = style;
            this.family = family;
            reload();
        }
    }

    public final void setStyleDay() { setStyle(clearBits(style, NIGHT)); }
    public final void setStyleNight() { setStyle(setBits(style, NIGHT)); }
    public final void setStyleStandard() { setStyle(clearBits(style, PHOTO)); }
    public final void setStylePhoto() { setStyle(setBits(style, PHOTO)); }

    public final void toggleStyleNight() { setStyle(toggleBits(style, NIGHT)); }

    /**
     * Overlay modes exclude each other: turning bike path on clears traffic and transport, and the
     * traffic and transport setters below follow the same rule.
     */
    public final void setBikePathMode() { setStyle(clearBits(setBits(style, BIKE_PATH_FLAG), TRAFFIC_FLAG | TRANSPORT_FLAG)); }
    public final void disableBikePath() { setStyle(clearBits(style, BIKE_PATH_FLAG)); }
    /**
     * Flips the bike-path bit rather than only clearing it, then clears traffic and transport;
     * from DAY_TRAFFIC (2) this yields BIKE_PATH_FLAG (8). The traffic and transport variants
     * below work the same way.
     */
    public final void setBikePathOff() { setStyle(toggleAndClearBits(style, BIKE_PATH_FLAG, TRAFFIC_FLAG | TRANSPORT_FLAG)); }

    public final void setTrafficMode() { setStyle(clearBits(setBits(style, TRAFFIC_FLAG), TRANSPORT_FLAG | BIKE_PATH_FLAG)); }
    public final void disableTraffic() { setStyle(clearBits(style, TRAFFIC_FLAG)); }
    public final void setTrafficOff() { setStyle(toggleAndClearBits(style, TRAFFIC_FLAG, TRANSPORT_FLAG | BIKE_PATH_FLAG)); }

    public final void setTransportMode() { setStyle(clearBits(setBits(style, TRANSPORT_FLAG), TRAFFIC_FLAG | BIKE_PATH_FLAG)); }
    public final void disableTransport() { setStyle(clearBits(style, TRANSPORT_FLAG)); }
    public final void setTransportOff() { setStyle(toggleAndClearBits(style, TRANSPORT_FLAG, TRAFFIC_FLAG | BIKE_PATH_FLAG)); }

    /**
     * Override to validate and draw the new style.
     */
    public abstract void reload();

    public abstract void applyToMapWithPois(MapboxMap mapboxMap, List<ActiveBackgroundPOI> backgroundPOIS);

    public abstract void applyToMap(MapboxMap mapboxMap);

    public abstract void attachToMap(MapboxMap mapboxMap);

    /**
     * Unlike setStyle, reload runs even when nothing has changed.
     */
    public final void refresh() {
        reload();
    }
}
