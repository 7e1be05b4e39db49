/*
 * HorizontalScrollView that reports a solid white background, so the framework draws its fading
 * edges as gradients into white.
 */
package com.calvevel.app.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class FadingEdgeHorizontalScrollView extends HorizontalScrollView {
    public FadingEdgeHorizontalScrollView(Context context) {
        super(context);
    }

    public FadingEdgeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadingEdgeHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getSolidColor() {
        return Color.WHITE;
    }
}
