// Stand-in for MPAndroidChart (com.github.mikephil.charting): draws lines, their fill, circles, icons and labels.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer extends DataRenderer {

    private static final int FILL_ALPHA = 85;

    protected final LineChart mChart;

    public LineChartRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        for (LineDataSet dataSet : mChart.getLineData().getDataSets()) {
            if (dataSet.getEntryCount() == 0) continue;
            Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
            Path line = new Path();
            for (int j = 0; j < dataSet.getEntryCount(); j++) {
                Entry e = dataSet.getEntryForIndex(j);
                float x = trans.toPixelX(e.getX());
                float y = trans.toPixelY(e.getY() * mAnimator.getPhaseY());
                if (j == 0) line.moveTo(x, y); else line.lineTo(x, y);
            }
            if (dataSet.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(trans.toPixelX(dataSet.getXMax()), mViewPortHandler.contentBottom());
                fill.lineTo(trans.toPixelX(dataSet.getXMin()), mViewPortHandler.contentBottom());
                fill.close();
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(dataSet.getFillColor());
                mRenderPaint.setAlpha(FILL_ALPHA);
                c.drawPath(fill, mRenderPaint);
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(dataSet.getColor());
            mRenderPaint.setStrokeWidth(mChart.dp(dataSet.getLineWidth()));
            c.drawPath(line, mRenderPaint);
            if (dataSet.isDrawCirclesEnabled()) drawCircles(c, dataSet, trans);
        }
    }

    private void drawCircles(Canvas c, LineDataSet dataSet, Transformer trans) {
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (int j = 0; j < dataSet.getEntryCount(); j++) {
            Entry e = dataSet.getEntryForIndex(j);
            float x = trans.toPixelX(e.getX());
            float y = trans.toPixelY(e.getY() * mAnimator.getPhaseY());
            mRenderPaint.setColor(dataSet.getColor(j));
            c.drawCircle(x, y, mChart.dp(4f), mRenderPaint);
            if (dataSet.isDrawCircleHoleEnabled()) {
                mRenderPaint.setColor(0xFFFFFFFF);
                c.drawCircle(x, y, mChart.dp(2f), mRenderPaint);
            }
        }
    }

    /** Labels and icons, each centred on its point. */
    @Override
    public void drawValues(Canvas c) {
        if (!isDrawingValuesAllowed(mChart)) return;
        for (LineDataSet dataSet : mChart.getLineData().getDataSets()) {
            applyValueTextStyle(mChart, dataSet);
            ValueFormatter formatter = dataSet.getValueFormatter() != null ? dataSet.getValueFormatter() : mChart.getAxisLeft().getValueFormatter();
            Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
            for (Entry e : dataSet.getEntries()) {
                int x = (int) trans.toPixelX(e.getX());
                int y = (int) trans.toPixelY(e.getY() * mAnimator.getPhaseY());
                if (dataSet.isDrawValuesEnabled()) c.drawText(formatter.getPointLabel(e), x, y - mChart.dp(5f), mValuePaint);
                Drawable icon = e.getIcon();
                if (dataSet.isDrawIconsEnabled() && icon != null) {
                    int w = icon.getIntrinsicWidth();
                    int h = icon.getIntrinsicHeight();
                    icon.setBounds(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
                    icon.draw(c);
                }
            }
        }
    }
}
