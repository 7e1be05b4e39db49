// Stand-in for MPAndroidChart (com.github.mikephil.charting): draws a chart's data and value labels.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class DataRenderer {

    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler;
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DataRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    protected boolean isDrawingValuesAllowed(Chart<?> chart) {
        return chart.getData().getEntryCount() < chart.getMaxVisibleCount();
    }

    protected void applyValueTextStyle(Chart<?> chart, DataSet<?> dataSet) {
        mValuePaint.setTextSize(chart.dp(dataSet.getValueTextSize()));
        mValuePaint.setColor(dataSet.getValueTextColor());
        mValuePaint.setTypeface(dataSet.getValueTypeface());
    }

    public abstract void drawData(Canvas c);

    public abstract void drawValues(Canvas c);
}
