// Stand-in for MPAndroidChart (com.github.mikephil.charting): an axis, its range, lines, labels and their formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {

    protected ValueFormatter mValueFormatter = new ValueFormatter() { };
    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawLabels = true;
    protected boolean mCustomAxisMax;
    public float mAxisMinimum;
    public float mAxisMaximum;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /** Fixes the top of the axis instead of taking it from the data. */
    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    /** Takes the top of the axis from the data again. */
    public void resetAxisMaximum() {
        mCustomAxisMax = false;
    }

    /** The range runs from the data's lowest value (zero at most) to its highest plus a tenth, unless fixed. */
    public void calculate(float dataMin, float dataMax) {
        mAxisMinimum = Math.min(0f, dataMin);
        if (!mCustomAxisMax) {
            float range = dataMax - mAxisMinimum;
            mAxisMaximum = range == 0f ? dataMax + 1f : dataMax + range / 10f;
        }
    }
}
