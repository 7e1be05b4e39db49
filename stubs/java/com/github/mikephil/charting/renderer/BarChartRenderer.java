// Stand-in for MPAndroidChart (com.github.mikephil.charting): draws bars from the baseline and their labels.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartRenderer extends DataRenderer {

    protected final BarChart mChart;
    protected final RectF mBarRect = new RectF();

    public BarChartRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        for (int i = 0; i < mChart.getBarData().getDataSetCount(); i++) {
            drawDataSet(c, mChart.getBarData().getDataSetByIndex(i), i);
        }
    }

    protected void drawDataSet(Canvas c, BarDataSet dataSet, int index) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        float barWidthHalf = mChart.getBarData().getBarWidth() / 2f;
        // Bars are drawn without shadows and without skipping those outside the content area,
        // whereas MPAndroidChart draws shadows when enabled and skips out-of-view bars.
        for (int j = 0; j < dataSet.getEntryCount(); j++) {
            BarEntry e = dataSet.getEntryForIndex(j);
            mRenderPaint.setColor(dataSet.getColor(j));
            prepareBarHighlight(e.getX(), e.getY(), 0f, barWidthHalf, trans);
            c.drawRect(mBarRect, mRenderPaint);
        }
    }

    /** Puts in mBarRect the pixels of a bar from y1 to y2 at x, grown by the animation phase. */
    protected void prepareBarHighlight(float x, float y1, float y2, float barWidthHalf, Transformer trans) {
        mBarRect.set(x - barWidthHalf, y1, x + barWidthHalf, y2);
        trans.rectToPixelPhase(mBarRect, mAnimator.getPhaseY());
    }

    @Override
    public void drawValues(Canvas c) {
        if (!isDrawingValuesAllowed(mChart)) return;
        for (BarDataSet dataSet : mChart.getBarData().getDataSets()) {
            if (!dataSet.isDrawValuesEnabled()) continue;
            applyValueTextStyle(mChart, dataSet);
            ValueFormatter formatter = dataSet.getValueFormatter() != null ? dataSet.getValueFormatter() : mChart.getAxisLeft().getValueFormatter();
            Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
            // Negative values get the same offset, whereas MPAndroidChart flips it so their labels
            // sit on the other side of the bar.
            float offset = mChart.isDrawValueAboveBarEnabled() ? -mChart.dp(4.5f) : mValuePaint.getTextSize() + mChart.dp(4.5f);
            for (BarEntry e : dataSet.getEntries()) {
                float y = trans.toPixelY(e.getY() * mAnimator.getPhaseY());
                c.drawText(formatter.getBarLabel(e), trans.toPixelX(e.getX()), y + offset, mValuePaint);
            }
        }
    }
}
