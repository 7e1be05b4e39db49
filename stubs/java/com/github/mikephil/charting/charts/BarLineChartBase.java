// Stand-in for MPAndroidChart (com.github.mikephil.charting): a chart on x and y axes, which it lays out and draws.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.utils.Transformer;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    private static final int LEFT_AXIS_LABEL_COUNT = 6;

    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    protected final XAxis mXAxis = new XAxis();
    protected final Transformer mTransformer = new Transformer(mViewPortHandler);
    protected final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float mXChartMin;
    protected float mXChartMax;
    protected boolean mPinchZoomEnabled;
    protected boolean mDragEnabled = true;
    protected boolean mScaleXEnabled = true;
    protected boolean mScaleYEnabled = true;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mHighlightPerDragEnabled = true;
    protected boolean mDrawGridBackground;
    protected boolean mDrawBorders;
    protected boolean mAutoScaleMinMaxEnabled;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        // The axis argument is ignored and one transformer serves both sides, whereas
        // MPAndroidChart keeps separate left and right transformers.
        return mTransformer;
    }

    /**
     * These gesture, grid-background and border flags are only stored, since this stub has no
     * touch handling or such drawing, whereas MPAndroidChart acts on them when enabled.
     */
    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return mDoubleTapToZoomEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public boolean isHighlightPerDragEnabled() {
        return mHighlightPerDragEnabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMaxEnabled = enabled;
    }

    /** Sets the x range and both y ranges from the data. */
    protected void calcMinMax() {
        mXChartMin = mData.getXMin();
        mXChartMax = mData.getXMax();
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    private void applyTextStyle(AxisBase axis) {
        mAxisPaint.setTextSize(dp(axis.getTextSize()));
        mAxisPaint.setColor(axis.getTextColor());
        mAxisPaint.setTypeface(axis.getTypeface());
    }

    private boolean showsLabels(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private float leftAxisValue(int i) {
        // Labels are evenly spaced from the axis minimum to maximum without rounding, whereas
        // MPAndroidChart picks rounded intervals for its labels.
        return mAxisLeft.mAxisMinimum + i * (mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum) / (LEFT_AXIS_LABEL_COUNT - 1);
    }

    /** The content area leaves room for the offsets and for the labels of the axes shown. */
    protected void calculateOffsets() {
        float left = dp(mMinOffset + mExtraLeftOffset);
        float top = dp(mMinOffset + mExtraTopOffset);
        float right = dp(mMinOffset + mExtraRightOffset);
        float bottom = dp(mMinOffset + mExtraBottomOffset);
        if (showsLabels(mAxisLeft)) {
            applyTextStyle(mAxisLeft);
            float width = 0f;
            for (int i = 0; i < LEFT_AXIS_LABEL_COUNT; i++) {
                width = Math.max(width, mAxisPaint.measureText(mAxisLeft.getValueFormatter().getAxisLabel(leftAxisValue(i), mAxisLeft)));
            }
            left += width + dp(5f);
        }
        if (showsLabels(mXAxis)) {
            applyTextStyle(mXAxis);
            float height = mAxisPaint.getTextSize() + dp(5f);
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) bottom += height; else top += height;
        }
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
        mTransformer.prepareMatrixValuePx(mXChartMin, mXChartMax - mXChartMin, mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMinimum);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) return;
        calcMinMax();
        calculateOffsets();
        drawAxes(canvas);
        if (mRenderer != null) {
            mRenderer.drawData(canvas);
            mRenderer.drawValues(canvas);
        }
    }

    private void drawAxes(Canvas canvas) {
        float contentLeft = mViewPortHandler.contentLeft();
        float contentRight = mViewPortHandler.contentRight();
        float contentTop = mViewPortHandler.contentTop();
        float contentBottom = mViewPortHandler.contentBottom();
        if (mAxisLeft.isEnabled()) {
            applyTextStyle(mAxisLeft);
            mAxisPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < LEFT_AXIS_LABEL_COUNT; i++) {
                float value = leftAxisValue(i);
                float y = mTransformer.toPixelY(value);
                // Grid and axis lines use the label paint, so they take the label colour, whereas
                // MPAndroidChart draws them with their own line colours.
                if (mAxisLeft.isDrawGridLinesEnabled()) canvas.drawLine(contentLeft, y, contentRight, y, mAxisPaint);
                if (mAxisLeft.isDrawLabelsEnabled()) {
                    canvas.drawText(mAxisLeft.getValueFormatter().getAxisLabel(value, mAxisLeft), contentLeft - dp(5f), y, mAxisPaint);
                }
            }
            if (mAxisLeft.isDrawAxisLineEnabled()) canvas.drawLine(contentLeft, contentTop, contentLeft, contentBottom, mAxisPaint);
        }
        if (mXAxis.isEnabled()) {
            applyTextStyle(mXAxis);
            mAxisPaint.setTextAlign(Paint.Align.CENTER);
            boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            float labelY = bottom ? contentBottom + mAxisPaint.getTextSize() + dp(2f) : contentTop - dp(4f);
            // One label is drawn per whole x value in range, whereas MPAndroidChart spaces x
            // labels by label count and granularity.
            for (float x = (float) Math.ceil(mXChartMin); x <= mXChartMax; x++) {
                float px = mTransformer.toPixelX(x);
                if (mXAxis.isDrawGridLinesEnabled()) canvas.drawLine(px, contentTop, px, contentBottom, mAxisPaint);
                if (mXAxis.isDrawLabelsEnabled()) canvas.drawText(mXAxis.getValueFormatter().getAxisLabel(x, mXAxis), px, labelY, mAxisPaint);
            }
            if (mXAxis.isDrawAxisLineEnabled()) {
                float y = bottom ? contentBottom : contentTop;
                canvas.drawLine(contentLeft, y, contentRight, y, mAxisPaint);
            }
        }
    }
}
