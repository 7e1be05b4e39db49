/*
 * View that draws one straight red line from its lower-left corner to its upper-right corner. The
 * line is inset on both axes by the bottom padding, and its colour and stroke width come from
 * resources.
 */
package com.calvevel.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calvevel.app.R;

public class DiagonalRedLineView extends View {

    public Paint paint;
    public int color;

    public DiagonalRedLineView(Context context) {
        super(context);
        init(context);
    }

    public DiagonalRedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DiagonalRedLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        Resources resources = context.getResources();
        color = ContextCompat.getColor(context, R.color.cui_alert_red);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(resources.getDimension(R.dimen.road_book_action_town_exit_line_width));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only the bottom padding is read, and it serves as the inset for every side.
        int padding = getPaddingBottom();

        // Example: a 100 by 50 view with padding 5 draws from (5, 45) to (95, 5).
        canvas.drawLine(padding, getHeight() - padding, getWidth() - padding, padding, paint);
    }
}
