package com.calvevel.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

public final class ViewRenderUtil {

    /**
     * Helper to measure a view's height.
     * It's safest way to use this method in {@link android.view.ViewTreeObserver.OnGlobalLayoutListener#onGlobalLayout} callback and then
     * remove the OnGlobalLayoutListener by using {@link android.view.ViewTreeObserver#removeOnGlobalLayoutListener(android.view.ViewTreeObserver.OnGlobalLayoutListener)}
     *
     * @param widthMeasureSpec The view's width
     * @param max              The maximum height we need to return
     * @return The height for the view before it can grow too big
     */
    public static int getHeight(View view, int widthMeasureSpec, int max) {
        // Clamped to max; for example, a measured 800 with max 600 returns 600.
        int h = measureHeight(view, widthMeasureSpec);
        return h > max ? max : h;
    }

    /**
     * Measure specified view and return its width.
     * It's safest way to use this method in {@link android.view.ViewTreeObserver.OnGlobalLayoutListener#onGlobalLayout} callback and then
     * remove the OnGlobalLayoutListener by using {@link android.view.ViewTreeObserver#removeOnGlobalLayoutListener(android.view.ViewTreeObserver.OnGlobalLayoutListener)}
     */
    public static int measureWidth(View view) {
        // Placeholder 0×0 params are set only when the view has none, and they stay on the view
        // after this call.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        }
        // The UNSPECIFIED mode constant is 0, so it serves as a whole spec with size 0. The result
        // is the view's desired width with no limit.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredWidth();
    }

    /**
     * Helper to get the view's width.
     * It's safest way to use this method in {@link android.view.ViewTreeObserver.OnGlobalLayoutListener#onGlobalLayout} callback and then
     * remove the OnGlobalLayoutListener by using {@link android.view.ViewTreeObserver#removeOnGlobalLayoutListener(android.view.ViewTreeObserver.OnGlobalLayoutListener)}
     *
     * @param max  The maximum width we need to return
     * @return The width for the view before it can grow too big
     */
    public static int getWidth(View view, int max) {
        int w = measureWidth(view);
        return w > max ? max : w;
    }

    /**
     * Helper for generating a bitmap for a view.
     *
     * @param view   the view to be captured in the bitmap
     * @param width  the width of the bitmap
     * @param height the height of the bitmap
     * @return the generated bitmap
     */
    public static Bitmap toBitmap(View view, int width, int height) {

        // The drawing cache must be on before getDrawingCache is read below. It is left enabled
        // afterwards.
        view.setDrawingCacheEnabled(true);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Laid out at the origin with the exact requested size, so the cache matches the bitmap
        // dimensions.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bitmap density follows the screen, so it scales the same way as the view's
        // resources.
        bitmap.setDensity(view.getResources().getDisplayMetrics().densityDpi);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(view.getDrawingCache(), 0, 0, new Paint());

        return bitmap;
    }

    /**
     * Helper to measure a view's height.
     * For this method work, the view param must whave his own width
     *
     * @param view             The view to measure
     * @param parentMeasuredSpec the parent width
     * @return The height for the view with parent size
     */
    public static int getHeight(View view, int parentMeasuredSpec) {
        // parentMeasuredSpec is a width in pixels, not a MeasureSpec; see measureHeight.
        return measureHeight(view, parentMeasuredSpec);
    }

    /**
     * Measure specified view and return its width.
     * It's safest way to use this method in {@link android.view.ViewTreeObserver.OnGlobalLayoutListener#onGlobalLayout} callback and then
     * remove the OnGlobalLayoutListener by using {@link android.view.ViewTreeObserver#removeOnGlobalLayoutListener(android.view.ViewTreeObserver.OnGlobalLayoutListener)}
     */
    public static int getWidth(View view) {
        return measureWidth(view);
    }

    /**
     * The width argument is wrapped in an EXACTLY spec, and the height is left unconstrained. The
     * layout step makes getHeight equal the measured height.
     */
    public static int measureHeight(View view, int parentMeasuredSpec) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(parentMeasuredSpec, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view.getHeight();
    }
}
