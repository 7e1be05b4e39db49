/*
 * Draws a map scale bar: a horizontal line at mid height, with a tick at its left end running from
 * the top down to the line and a tick at its right end running from the line to the bottom.
 * Nothing is drawn until setPixels gives a length, except in the layout editor, where a length of
 * 100 is preset. setPixels computes the length and the tick path and requests a redraw, and onDraw
 * only strokes what it cached. Both paints are static and shared by every instance, so each
 * construction resets their stroke widths from resources.
 */
package com.calvevel.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class CalvevelScaleView extends View
{
    /**
     * Static, so all scale views share these paints and the stroke width last set by
     * initDimensions.
     */
    public static final Paint sidePaint = new Paint();
    public static final Paint strokePaint = new Paint();

    // cache attributes
    public final Path path = new Path();
    public int halfHeight;
    /**
     * Line length in pixels; NO_PIXELS suppresses drawing entirely.
     */
    public int pixels = NO_PIXELS;
    /**
     * Half the side stroke width, computed in setPixels.
     */
    public float offset;

    public static final int NO_PIXELS = -1;

    static
    {
        sidePaint.setColor(Color.BLACK);
        sidePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    //region Constructor

    public CalvevelScaleView(Context context)
    {
        super(context);

        initDimensions();
    }

    public CalvevelScaleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initDimensions();
    }

    public CalvevelScaleView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        initDimensions();
    }

    public CalvevelScaleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        initDimensions();
    }


    private void initDimensions()
    {
        Resources resources = getResources();
        halfHeight = resources.getDimensionPixelSize(R.dimen.calvevel__scale_half_height);
        int sideWidth = resources.getDimensionPixelSize(R.dimen.calvevel__scale_side_width);
        int strokeWidth = resources.getDimensionPixelSize(R.dimen.calvevel__scale_stroke_width);
        sidePaint.setStrokeWidth(sideWidth);
        strokePaint.setStrokeWidth(strokeWidth);

        // In the editor only pixels is preset; the path stays empty, so only the horizontal line
        // shows.
        if (isInEditMode())
        {
            pixels = 100;
        }
    }

    //endregion

    //region Override base methods

    @Override
    public void onDraw(Canvas canvas)
    {
        if (pixels == NO_PIXELS)
        {
            return;
        }

        canvas.drawPath(path, sidePaint);
        // Extending to pixels + offset makes the line reach the outer edge of the right tick's
        // stroke.
        canvas.drawLine(0, halfHeight, pixels + offset, halfHeight, strokePaint);
    }

    //endregion

    //region Public methods

    public void setPixels(int _pixels)
    {
        // Shifting the left tick by half its stroke width keeps the whole stroke inside the view.
        offset = sidePaint.getStrokeWidth() / 2f;
        // Clamps to the measured width. Example: width 300 and side stroke 4 give offset 2, so a
        // request of 500 becomes 298. Before the first measure the width is 0, and the result is
        // negative.
        pixels = (int) Math.min(_pixels, getMeasuredWidth() - offset);

        path.reset();
        path.moveTo(offset, 0);
        path.lineTo(offset, halfHeight);
        // moveTo starts a new subpath, so the two ticks are not joined by a stroke.
        path.moveTo(pixels, halfHeight);
        path.lineTo(pixels, halfHeight * 2);

        // postInvalidate can be called from any thread, unlike invalidate.
        postInvalidate();
    }

    //endregion
}
