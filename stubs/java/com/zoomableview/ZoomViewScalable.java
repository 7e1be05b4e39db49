/*
 * Stand-in for the zoomable image view of the com.zoomableview library (not served): shows a bitmap fitted to the view,
 * zoomed by pinching and moved by dragging, and tells whether the image's left or right edge is in view.
 */
package com.zoomableview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ZoomViewScalable extends ImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public ZoomViewScalable(Context context) {
        this(context, null);
    }

    public ZoomViewScalable(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /** Shows the bitmap fitted to the view's width. */
    public void setMap(Bitmap bitmap) {
        setImageBitmap(bitmap);
        matrix.reset();
        if (getWidth() > 0 && bitmap.getWidth() > 0) {
            final float scale = (float) getWidth() / bitmap.getWidth();
            matrix.setScale(scale, scale);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    private RectF imageBounds() {
        final RectF bounds = new RectF();
        if (getDrawable() != null) {
            bounds.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            matrix.mapRect(bounds);
        }
        return bounds;
    }

    public boolean isFullLeft() {
        return imageBounds().left >= 0;
    }

    public boolean isFullRight() {
        return imageBounds().right <= getWidth();
    }
}
