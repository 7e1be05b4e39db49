/*
 * Describes one input piece of a polyline: its geometry plus the style, width, alpha and color to
 * draw it with, filled in through the nested Builder. Each Builder constructor sets exactly one
 * geometry source. The width and alpha constants here are also used by CalvevelPolyline.addSection
 * for segments made from route features. The constructor copies every field from the Builder
 * without validation.
 */
package com.calvevel.map;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.mapbox.geojson.Point;
import com.calvevel.common.model.LatLng;
import com.calvevel.utils.Logger;
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute;

import java.util.List;

/**
 * One piece of a CalvevelPolyline. Only one geometry source is used: addSection() prefers route, then
 * latLngs, then points. Width, alpha and color apply to the latLngs and points cases.
 */
public class CalvevelSection
{
    /**
     * Used for route features whose style is neither SOLID, one of the dotted styles, nor DASHED.
     */
    public static final float DEFAULT_WIDTH = 5.5f;
    public static final float DASHED_WIDTH = 4f;
    /**
     * Default width for sections built without width().
     */
    public static final float SOLID_WIDTH = 6f;
    /**
     * Used for route features styled SOLID or dotted.
     */
    public static final float DOTTED_WIDTH = 6f;
    public static final float DEFAULT_ALPHA = 1f;
    /**
     * Sentinel value meaning "leave the default line color". Fully transparent, so that no color a
     * line is drawn with (white included) is taken for it.
     */
    public static final int NO_COLOR = Color.TRANSPARENT;

    public StyleSection style;
    public CalvevelMultiPathRoute route;
    public float width;
    public float alpha;
    public List<Point> points;
    /**
     * NO_COLOR here means the segment keeps its default color.
     */
    public int color;

    public LatLng[] latLngs;

    /**
     * Stores the Builder's array and list references, not copies.
     */
    public CalvevelSection(Builder builder)
    {
        this.latLngs = builder.latLngs;
        this.style = builder.style;
        this.route = builder.route;
        this.points = builder.points;
        this.width = builder.width;
        this.color = builder.color;
        this.alpha = builder.alpha;
    }

    //region Builder Class

    public static class Builder
    {
        public CalvevelMultiPathRoute route = null;
        /**
         * Defaults: SOLID style, width 6, NO_COLOR and full opacity.
         */
        public StyleSection style = StyleSection.SOLID;
        public float width = SOLID_WIDTH;
        public int color = NO_COLOR;
        public float alpha = DEFAULT_ALPHA;
        public List<Point> points;
        public LatLng[] latLngs;

        public Builder(@NonNull LatLng[] _latLngs)
        {
            this.latLngs = _latLngs;
            this.alpha = DEFAULT_ALPHA;
        }

        public Builder(@NonNull List<Point> _points)
        {
            this.points = _points;
        }

        public Builder(@NonNull CalvevelMultiPathRoute _route)
        {
            this.route = _route;
        }

        /**
         * A parse failure is logged and keeps the previous color. Example: color(Color.GREEN)
         * followed by color("bad") stays green. A parsed fully transparent value such as
         * "#00000000" equals NO_COLOR and so also keeps the default color.
         */
        public Builder color(@NonNull String _color)
        {
            try
            {
                this.color = Color.parseColor(_color);
            } catch (Exception e)
            {
                Logger.e(e.getMessage());
            }

            return this;
        }

        public Builder style(@NonNull StyleSection _style)
        {
            this.style = _style;
            return this;
        }

        /**
         * FloatRange is only a lint hint; negative values are not rejected at runtime.
         */
        public Builder width(@FloatRange(from = 0) float _width)
        {
            this.width = _width;
            return this;
        }

        public Builder color(@ColorInt int _color)
        {
            this.color = _color;
            return this;
        }

        /**
         * Also unchecked at runtime; values outside 0..1 pass straight through to the segment.
         */
        public Builder alpha(@FloatRange(from = 0, to = 1) float _alpha)
        {
            this.alpha = _alpha;
            return this;
        }

        public CalvevelSection build()
        {
            return new CalvevelSection(this);
        }
    }

    //endregion
}
