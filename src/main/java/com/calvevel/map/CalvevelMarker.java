package com.calvevel.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.annotation.VisibleForTesting;

import com.mapbox.mapboxsdk.annotations.MarkerAccessor;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.calvevel.utils.Logger;
import com.calvevel.utils.MarkerBitmapUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Wraps a {@link MarkerSymbol} together with a tag, tap and info window listeners, an icon name
 * identifying its bitmap, and the anchors of its unselected and selected icons.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class CalvevelMarker
{
    /**
     * Sent to {@link #moveToPosition(com.calvevel.common.model.LatLng, long, MoveAnimationListener)} in order to be informed
     * when the translation animation is finished.
     */
    public interface MoveAnimationListener
    {
        /**
         * Called when the marker moving animation ends.
         */
        void onAnimationEnd();
    }

    /**
     * Listener to the tap event on a {@link CalvevelMarker}.
     */
    public interface OnTapListener
    {
        /**
         * Warns the listener a tap was triggered on the {@link CalvevelMarker} instance.
         * @param marker    the tapped {@link CalvevelMarker} object.
         * @return {@code true} if the tap event is consumed.
         */
        boolean onTap(@NonNull CalvevelMarker marker);
    }

    /**
     * Listener to the info window of a {@link CalvevelMarker}.
     */
    public interface InfoWindowEventListener
    {
        /**
         * Called to create the info window view of the marker.
         * @param context   context that can be used to inflate view
         * @param marker    the {@link CalvevelMarker} object
         * @return the custom info window view
         */
        @Nullable
        View inflateInfoWindow(@NonNull Context context, @NonNull CalvevelMarker marker);

        /**
         * Called when the user taps an information window.
         * @param marker    the {@link CalvevelMarker} object.
         * @return true if the listener consumes the event; false otherwise.
         */
        boolean onInfoWindowClick(@NonNull CalvevelMarker marker);
    }

    // Interpolates latitude and longitude linearly. One result instance is reused for every frame,
    // so each value returned by evaluate is overwritten by the next call.
    public static class LatLngEvaluator implements TypeEvaluator<LatLng>
    {
        public LatLng result;

        /**
         * Gives the evaluator a new result object, so the instance handed to an earlier
         * animation's last frame is not mutated by the next animation.
         */
        public static void reset(LatLngEvaluator evaluator)
        {
            evaluator.createResult();
        }

        private void createResult()
        {
            result = new LatLng();
        }

        @Override
        public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue)
        {
            // For example, fraction 0.25 between latitudes 48 and 52 gives 48 + 4 × 0.25 = 49.
            result.setLatitude(startValue.getLatitude() + (endValue.getLatitude() -
                    startValue.getLatitude()) * fraction);
            result.setLongitude(startValue.getLongitude() + (endValue.getLongitude() -
                    startValue.getLongitude()) * fraction);

            return result;
        }
    }

    // Anchor fields and parameters must be one of these strings, and the check is kept only at
    // class level.
    @StringDef({
            ICON_ANCHOR_CENTER,
            ICON_ANCHOR_TOP, ICON_ANCHOR_RIGHT, ICON_ANCHOR_BOTTOM, ICON_ANCHOR_LEFT,
            ICON_ANCHOR_TOP_RIGHT, ICON_ANCHOR_BOTTOM_RIGHT, ICON_ANCHOR_BOTTOM_LEFT, ICON_ANCHOR_TOP_LEFT})
    @Retention(RetentionPolicy.CLASS)
    public @interface ICON_ANCHOR {}

    // Appended to the unselected icon name to name the selected bitmap.
    public static final String SELECTED_SUFFIX = "_selected";
    public static final String ICON_ANCHOR_CENTER = "center";
    public static final String ICON_ANCHOR_TOP = "top";
    public static final String ICON_ANCHOR_RIGHT = "right";
    public static final String ICON_ANCHOR_BOTTOM = "bottom";
    public static final String ICON_ANCHOR_LEFT = "left";
    public static final String ICON_ANCHOR_TOP_RIGHT = "top-right";
    public static final String ICON_ANCHOR_BOTTOM_RIGHT = "bottom-right";
    public static final String ICON_ANCHOR_BOTTOM_LEFT = "bottom-left";
    public static final String ICON_ANCHOR_TOP_LEFT = "top-left";
    @DrawableRes
    public static final int defaultIconRes = R.drawable.calvevel__default_marker;

    @Nullable public Object tag;
    @Nullable @VisibleForTesting public OnTapListener tapListener;
    @Nullable @VisibleForTesting public InfoWindowEventListener infoWindowListener;

    public LatLngEvaluator evaluator;

    public String iconName;
    public boolean selected = false;
    public boolean selectedShowing = false;
    public boolean infoWindowEnabled;
    @ICON_ANCHOR public String anchor;
    @ICON_ANCHOR public String selectedAnchor;
    public float opacity;

    public final float offsetX;
    public final float offsetY;
    public final boolean defaultPoi;


    public MarkerSymbol symbol;

    // Offsets and opacity are copied from the builder's options once, at construction. Changes
    // made to the builder afterwards do not reach this marker.
    public CalvevelMarker(@NonNull MarkerSymbol marker, @NonNull Builder builder)
    {
        symbol = marker;
        tag = builder.tag;

        tapListener = builder.tapListener;
        infoWindowListener = builder.infoWindowListener;
        defaultPoi = builder.defaultPoi;
        iconName = builder.iconName;
        selected = false;
        anchor = builder.anchor;
        selectedAnchor = builder.selectedAnchor;
        infoWindowEnabled = builder.infoWindowEnabled;

        offsetX = builder.options.anchorX;
        offsetY = builder.options.anchorY;
        opacity = builder.options.alpha;

        // The symbol must already have a selected bitmap here. The top offset is set to the
        // negative of that bitmap's height.
        marker.setTopOffsetPixels(-marker.getSelectedBitmap().getHeight());
    }

    private void applyAnimatedPosition(ValueAnimator valueAnimator)
    {
        if (symbol == null) return;
        LatLng position = (LatLng) valueAnimator.getAnimatedValue();
        symbol.setPosition(position);
    }

    @DrawableRes public static int getDefaultIconRes()
    {
        return defaultIconRes;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static Builder newBuilder(@NonNull com.calvevel.common.model.LatLng position)
    {
        if (position == null)
        {
            throw new IllegalArgumentException("position must not be null");
        }

        return new Builder(position);
    }

    // Returns null when the symbol has no context. Otherwise an info window listener must be set,
    // because it is called without a null check.
    @Nullable public View createInfoWindowView()
    {
        Context context = MarkerAccessor.getContext(symbol);

        if (context == null)
        {
            return null;
        }

        return infoWindowListener.inflateInfoWindow(context, this);
    }

    /**
     * Defines how the {@link CalvevelMarker} has to be considered in the z-axis order.
     * @param zOrder     z-axis rank to use for this marker.
     */
    public final void setZOrder(int zOrder)
    {
        symbol.setZOrder(zOrder);
    }

    @FloatRange(from=0.0, to=1.0) public float getOpacity()
    {
        return opacity;
    }

    /**
     * Sets the opacity of the CalvevelMarker. Values from 0 (invisible) to 1 (completely visible).
     * @param opacity a float specifying the alpha value from 0 (invisible) to 1 (opaque).
     */
    public void setOpacity(@FloatRange(from=0.0, to=1.0) float opacity)
    {
        this.opacity = opacity;
    }

    // Returns null only when both offsets are zero. The values are fixed at construction.
    @Nullable public Float[] getOffset()
    {
        if (offsetX == 0 && offsetY == 0)
        {
            return null;
        }
        else
        {
            return new Float[]{offsetX, offsetY};
        }
    }

    public int getZOrder()
    {
        return symbol.getZOrder();
    }

    /**
     * Associates an object with this marker. You can retrieve this object later using
     * {@link #getTag()}.
     */
    public void setTag(Object tag)
    {
        this.tag = tag;
    }

    @Nullable public Object getTag()
    {
        return tag;
    }

    public void enableInfoWindow(boolean value)
    {
        this.infoWindowEnabled = value;
    }

    public void setInfoWindowClickListener(@Nullable InfoWindowEventListener infoWindowListener)
    {
        this.infoWindowListener = infoWindowListener;
    }
    public boolean hasInfoWindowClickListener()
    {
        return infoWindowListener != null;
    }
    public boolean hasOnTapListener()
    {
        return tapListener != null;
    }

    public void setOnTapListener(@Nullable OnTapListener onTapListener)
    {
        this.tapListener = onTapListener;
    }

    public boolean handleInfoWindowClick()
    {
        return infoWindowListener != null && infoWindowListener.onInfoWindowClick(this);
    }

    // The tap listener is asked first. If it does not consume the tap and the info window is
    // enabled, the marker is selected on its map and the tap counts as handled.
    public boolean performTap()
    {
        boolean status = tapListener != null && tapListener.onTap(this);
        if (!status && infoWindowEnabled)
        {
            symbol.getMapboxMap().selectMarker(symbol);
            status = true;
        }

        return status;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public boolean isInfoWindowShown()
    {
        return symbol.isInfoWindowShown();
    }

    public boolean isSelectedShowing()
    {
        return selectedShowing;
    }

    // Once the symbol is cleared, every method that reads it (getId, getPosition, getTitle and
    // others) throws.
    public void destroy()
    {
        selectedShowing = false;
        infoWindowEnabled = false;
        symbol = null;
        tag = null;
        tapListener = null;
    }

    public final boolean isDefaultPoi()
    {
        return defaultPoi;
    }

    public long getId()
    {
        return symbol.getId();
    }

    public void updateAnchor(@ICON_ANCHOR String anchor)
    {
        this.anchor = anchor;
        selectedAnchor = anchor;
    }

    public void updateAnchor(@ICON_ANCHOR String anchor, @ICON_ANCHOR String selectedAnchor)
    {
        this.anchor = anchor;
        this.selectedAnchor = selectedAnchor;
    }

    @Nullable public String getSnippet()
    {
        return symbol.getSnippet();
    }

    @ICON_ANCHOR public String getAnchor()
    {
        return anchor;
    }

    @ICON_ANCHOR public String getSelectedAnchor()
    {
        return selectedAnchor;
    }

    // The result depends on the selected flag. For example, "pin" becomes "pin_selected" when
    // selected.
    @Nullable public String getIconName()
    {
        return selected ? getSelectedIconName() : getUnselectedIconName();
    }

    public String getUnselectedIconName()
    {
        return iconName;
    }

    /**
     * Gets the icon name of the selected state: the unselected icon name followed by {@link #SELECTED_SUFFIX}.
     * @see #getSelectedIconName(String)
     */
    public String getSelectedIconName()
    {
        return getSelectedIconName(getUnselectedIconName());
    }

    public static String getSelectedIconName(String unselectedIconName)
    {
        return unselectedIconName + SELECTED_SUFFIX;
    }

    // A null array does nothing. Otherwise at least one bitmap is required. The first bitmap is
    // skipped for default POIs, a second one also replaces the selected bitmap and the top offset,
    // and the controller is notified in both cases.
    public void updateIcon(MapController mapController, Bitmap... bitmaps)
    {
        if (bitmaps != null)
        {
            if (!defaultPoi)
            {
                symbol.updateBitmap(bitmaps[0]);
            }

            if (bitmaps.length > 1)
            {
                symbol.updateSelectedBitmap(bitmaps[1]);
                symbol.setTopOffsetPixels(-symbol.getSelectedBitmap().getHeight());
            }

            mapController.updateMarkerIcon(this);
        }
    }

    public com.calvevel.common.model.LatLng getPosition()
    {
        return LatLngUtils.toLatLng(symbol.getPosition());
    }

    public void updatePosition(com.calvevel.common.model.LatLng position)
    {
        symbol.setPosition(LatLngUtils.toNativeLatLng(position));
    }

    @NonNull public MarkerSymbol getMarker()
    {
        return symbol;
    }

    @Nullable public String getTitle()
    {
        return symbol.getTitle();
    }

    // The per-marker evaluator is reused across moves and reset first. The listener is optional,
    // and each frame moves the symbol.
    public void moveToPosition(com.calvevel.common.model.LatLng position, long durationInMillis, MoveAnimationListener listener)
    {
        LatLng start = symbol.getPosition();
        LatLng end = LatLngUtils.toNativeLatLng(position);

        // The evaluator is created lazily on the first move and then kept on the marker.
        LatLngEvaluator evaluator = this.evaluator;

        if (evaluator == null)
        {
            evaluator = new LatLngEvaluator();
            this.evaluator = evaluator;
        }

        LatLngEvaluator.reset(evaluator);
        ValueAnimator valueAnimator = ValueAnimator.ofObject(evaluator, start, end);
        valueAnimator.setDuration(durationInMillis);
        if (listener != null)
        {
            valueAnimator.addListener(new AnimatorListenerAdapter()
            {
                @Override public void onAnimationEnd(Animator animation)
                {
                    listener.onAnimationEnd();
                }
            });
        }

        valueAnimator.addUpdateListener((animation) -> applyAnimatedPosition(animation));
        valueAnimator.start();
    }

    // Only options and iconRes are written to a Parcel. The tag, listeners, icon name, anchors and
    // flags are lost on a round trip.
    public static final class Builder implements Parcelable
    {
        public static final String DEFAULT_ICON_NAME_PREFIX = "CalvevelDefaultMarkerIcon_";

        @NonNull public final PoiMarker options;

        public
        @DrawableRes
        int iconRes;
        @Nullable public Object tag;
        @Nullable public OnTapListener tapListener;
        @Nullable public InfoWindowEventListener infoWindowListener;
        public boolean infoWindowEnabled;
        public String iconName;
        public boolean defaultPoi;
        @ICON_ANCHOR public String anchor = ICON_ANCHOR_BOTTOM;
        @ICON_ANCHOR public String selectedAnchor = ICON_ANCHOR_BOTTOM;
        public boolean positionRequired;

        /**
         * Sets the position immediately, so build does not require a later call to position.
         */
        public Builder(@NonNull com.calvevel.common.model.LatLng position)
        {
            options = new PoiMarker();

            position(position);
        }

        /**
         * Without a position here, position must be called before build, or prepareIcon throws.
         */
        public Builder()
        {
            positionRequired = true;
            options = new PoiMarker();
        }

        @Override public int describeContents()
        {
            return 0;
        }

        @Override public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeParcelable(options, flags);
            dest.writeInt(iconRes);
        }

        public Builder(Parcel parcel)
        {
            // Must read the same fields in the same order as writeToParcel: options first, then
            // iconRes.
            options = parcel.readParcelable(MarkerOptions.class.getClassLoader());
            iconRes = parcel.readInt();
        }

        @SuppressWarnings("ConstantConditions") public static final Creator<Builder> CREATOR = new Creator<Builder>()
        {
            @Override public Builder createFromParcel(Parcel in)
            {
                return new Builder(in);
            }

            @Override public Builder[] newArray(int size)
            {
                return new Builder[size];
            }
        };

        @NonNull public com.calvevel.common.model.LatLng getPosition()
        {
            return options.getPosition();
        }

        public int getZOrder()
        {
            return options.rank;
        }

        /**
         * Builds the marker on the given map.
         * @throws IllegalArgumentException if the builder was created without a position and none has been set
         * using {@link #position(com.calvevel.common.model.LatLng)}.
         */
        public CalvevelMarker build(Context context, MapboxMap map)
        {
            // prepareIcon must run before toSymbol, because it sets the resolved bitmap on the
            // options that the symbol is built from.
            prepareIcon(context);
            MarkerSymbol marker = options.toSymbol(map);

            return new CalvevelMarker(marker, this);
        }

        private void prepareIcon(Context context)
        {
            if (positionRequired && getPosition() == null)
            {
                throw new IllegalArgumentException("You must call position(LatLng) method to provide a @NonNull LatLng " +
                        "when you use CalvevelMarker.newBuilder(Context) method instead of CalvevelMarker.newBuilder(Context, LatLng) one");
            }

            Bitmap bitmap = options.icon;

            // Icon priority is an explicit bitmap first, then iconRes, then the default drawable.
            // A name is derived from the resource ID only when none was set.
            if (bitmap == null)
            {
                if (iconRes != 0)
                {
                    bitmap = MarkerBitmapUtils.getBitmap(context, iconRes);

                    if (TextUtils.isEmpty(iconName)) iconName = DEFAULT_ICON_NAME_PREFIX + iconRes;
                }
                else
                {
                    bitmap = MarkerBitmapUtils.getBitmap(context, getDefaultIconRes());
                    if (TextUtils.isEmpty(iconName))
                        iconName = DEFAULT_ICON_NAME_PREFIX + getDefaultIconRes();
                }
            }
            else
            {
                // An immutable bitmap is replaced by a mutable ARGB_8888 copy, and the caller's
                // bitmap is left unchanged.
                if (!bitmap.isMutable()) bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            options.setIcon(bitmap);
            if (TextUtils.isEmpty(iconName))
            {
                // Fallback name taken from the position string, so markers created without a name
                // at the same position end up with the same icon name.
                iconName = getPosition().toString();
                Logger.w("Attention! It is recommended to use the iconName for a bitmap icon, particularly" +
                        " if the bitmap is used for several markers, that helps the system optimize the marker rendering.");
            }
        }

        /**
         * Defines how the built {@link CalvevelMarker} has to be considered in the z-axis order.
         * @param zOrder     z-axis rank to use for this marker.
         * @return      the current builder
         */
        public Builder zOrder(int zOrder)
        {
            options.setRank(zOrder);
            return this;
        }

        /**
         * Sets the unselected icon and, if a second bitmap is given, the selected icon of the marker.
         * When no icon is set, the default marker drawable is used.
         */
        public Builder icon(Bitmap... bitmap)
        {
            // At least one bitmap is required. Resetting iconRes makes prepareIcon use this bitmap
            // rather than a resource.
            options.setIcon(bitmap[0]);
            if (bitmap.length > 1)
            {
                options.setSelectedIcon(bitmap[1]);
            }
            iconRes = 0;

            return this;
        }

        /**
         * Sets the icon from a drawable resource. When no icon name is set, the name is built
         * from {@link #DEFAULT_ICON_NAME_PREFIX} and the resource ID.
         * @param iconRes    drawable resource of the icon.
         */
        public Builder icon(@DrawableRes int iconRes)
        {
            // Clears any bitmap so that prepareIcon loads this resource instead.
            options.setIcon((Bitmap) null);
            this.iconRes = iconRes;

            return this;
        }

        /**
         * Sets the tag that will be retrieved inside the listener.
         * @param tag    object containing some info that allows the developer to identify the
         *                  marker that tap up event occurred with.
         * @return      the current builder
         */
        public Builder tag(Object tag)
        {
            this.tag = tag;
            return this;
        }

        /**
         * Sets the {@link OnTapListener} to apply to the new {@link CalvevelMarker} built.
         * Can be modified on the fly calling {@link CalvevelMarker#setOnTapListener(OnTapListener)}.
         */
        public Builder tapListener(@Nullable OnTapListener onTapListener)
        {
            tapListener = onTapListener;
            return this;
        }

        public Builder infoWindowListener(@Nullable InfoWindowEventListener infoWindowListener)
        {
            this.infoWindowListener = infoWindowListener;
            return this;
        }

        /**
         * If {@code true}, the marker uses the default POI icon and its unselected icon is not
         * replaced by {@link CalvevelMarker#updateIcon(MapController, Bitmap...)}.
         */
        public Builder isDefaultPoi(boolean defaultPoi)
        {
            this.defaultPoi = defaultPoi;
            return this;
        }

        /**
         * Name identifying the icon bitmap. Markers sharing the same bitmap should use the same name,
         * which helps to optimise the marker rendering.
         */
        public Builder iconName(String iconName)
        {
            this.iconName = iconName;
            return this;
        }

        /**
         * Wraps up the init of an icon anchor. The value set using this method
         * will be used both for anchor and selected anchor.
         */
        public Builder anchors(@ICON_ANCHOR String anchors)
        {
            return anchors(anchors, anchors);
        }

        /**
         * Sets the anchors of the unselected and selected icons.
         * @param anchor            one of the ICON_ANCHOR values
         * @param selectedAnchor    one of the ICON_ANCHOR values
         * @return      the current builder object.
         */
        public Builder anchors(@ICON_ANCHOR String anchor, @ICON_ANCHOR String selectedAnchor)
        {
            this.anchor = anchor;
            this.selectedAnchor = selectedAnchor;
            return this;
        }

        /**
         * Enable the info window used by the inner marker when it will be created.
         * Can be modified on the fly using {@link CalvevelMarker#enableInfoWindow(boolean)}.
         */
        public Builder infoWindow(boolean enabled)
        {
            infoWindowEnabled = enabled;
            return this;
        }

        public Builder position(@NonNull com.calvevel.common.model.LatLng position)
        {
            options.setPosition(position);
            return this;
        }

        public Builder offset(float offsetX, float offsetY)
        {
            options.setAnchor(offsetX, offsetY);
            return this;
        }

        public Builder title(String title)
        {
            options.setTitle(title);
            return this;
        }

        public Builder snippet(String snippet)
        {
            options.setSnippet(snippet);
            return this;
        }

        public Builder opacity(@FloatRange(from=0.0, to=1.0) float opacity)
        {
            options.setAlpha(opacity);
            return this;
        }

        /**
         * Deprecated: the arguments are ignored and the builder is returned unchanged.
         */
        @Deprecated public Builder anchors(@FloatRange(from=0.0, to=1.0) float anchorU, @FloatRange(from=0.0, to=1.0) float anchorV)
        {
            return this;
        }

        /**
         * Combines options and iconRes with the usual factor 31; an iconRes of 0 contributes 0.
         */
        @Override public int hashCode()
        {
            int result = 1;
            result = 31 * result + options.hashCode();
            result = 31 * result + (iconRes != 0 ? Integer.valueOf(iconRes).hashCode() : 0);
            return result;
        }

        @SuppressWarnings("all")
        @Override public boolean equals(Object obj)
        {
            if (this == obj) return true;
            if (obj != null && Builder.class == obj.getClass())
            {
                final Builder other = (Builder) obj;

                // Compares only options, the options' icon and iconRes; tag, listeners, name and
                // anchors are ignored.
                return (options.equals(other.options)
                        && (options.icon == null ? other.options.icon == null : options.icon.equals(other.options.icon))
                        && iconRes == other.iconRes);
            }

            return false;
        }
    }
}
