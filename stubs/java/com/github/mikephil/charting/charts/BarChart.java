// Stand-in for MPAndroidChart (com.github.mikephil.charting): a bar chart, one bar per entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.renderer.BarChartRenderer;

public class BarChart extends BarLineChartBase<BarData> {

    private boolean mDrawBarShadow;
    private boolean mDrawValueAboveBar = true;
    private boolean mHighlightFullBarEnabled;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
    }

    public BarChart(Context context) {
        this(context, null);
    }

    public BarData getBarData() {
        return mData;
    }

    /** Half a bar is added on each side so that the first and last bars fit. */
    @Override
    protected void calcMinMax() {
        super.calcMinMax();
        // The range is always widened by half a bar here, whereas MPAndroidChart widens it only
        // after setFitBars(true).
        mXChartMin -= mData.getBarWidth() / 2f;
        mXChartMax += mData.getBarWidth() / 2f;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public boolean isDrawValueAboveBarEnabled() {
        return mDrawValueAboveBar;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public boolean isHighlightFullBarEnabled() {
        return mHighlightFullBarEnabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        mHighlightFullBarEnabled = enabled;
    }
}
