/*
 * Builds a map marker image by tinting a grayscale mask with one color, optionally drawing an
 * inner drawable and/or a text label centred on it, and overlaying a contour image last; the
 * finished bitmap becomes this BitmapDrawable's content. Every constructor funnels into the
 * four-argument one, taking the default color from Style and leaving the drawable and text null
 * when not given. That constructor also loads a separate shadow image, which getShadow exposes.
 * Images are read as class-loader resources, and their streams are closed whatever the outcome.
 */
package com.calvevel.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class CalvevelMarkerDrawable extends BitmapDrawable {

    /**
     * Shadow image loaded once per instance in the constructor and returned as is by getShadow.
     */
    Drawable mShadowDrawable;

    // Circumvent constraint of not being able to call
    // super first, create a Bitmap before calling super then
    public CalvevelMarkerDrawable(Context context) {
        this(context, Style.getInstance().getMarkerColor(),
                null,
                null);
    }

    public CalvevelMarkerDrawable(Context context, int markerColor) {
        this(context, markerColor,
                null,
                null);
    }

    public CalvevelMarkerDrawable(Context context, Drawable markerDrawable) {
        this(context, Style.getInstance().getMarkerColor(),
                markerDrawable,
                null);
    }

    public CalvevelMarkerDrawable(Context context, int markerColor, Drawable markerDrawable) {
        this(context, markerColor,
                markerDrawable,
                null);
    }

    public CalvevelMarkerDrawable(Context context, String markerText) {
        this(context, Style.getInstance().getMarkerColor(),
                null,
                markerText);
    }

    public CalvevelMarkerDrawable(Context context, int markerColor, String markerText) {
        this(context, markerColor,
                null,
                markerText);
    }

    public CalvevelMarkerDrawable(Context context, int markerColor, Drawable markerDrawable, String markerText) {
        super(CalvevelMarkerDrawable.generateIcon(context, markerColor, markerDrawable, markerText));
        
        // Scales the icon's intrinsic size to the screen density; without it the bitmap is sized
        // for its own density.
        setTargetDensity(context.getResources().getDisplayMetrics());

        InputStream shadowStream = context.getClass().getClassLoader()
                .getResourceAsStream("res/drawable/poi_ombre15.png");
        try {
            mShadowDrawable = Drawable.createFromStream(shadowStream, "poi_ombre15");
        } finally {
            // Runs even if decoding throws, so the resource stream is never left open.
            closeQuietly(shadowStream);
        }
        // This is a BitmapDrawable
        ((BitmapDrawable) mShadowDrawable).setAntiAlias(true);
    }

    /**
     * Drawing order matters: the tinted fill goes first, then the inner drawable, then the text,
     * then the contour, so the contour always sits on top. When both an inner drawable and text
     * are given, both are drawn.
     */
    private static Bitmap generateIcon(Context context, int color, Drawable innerDrawable, String text) {

        // Load poi_masque_alpha15.png transparent poi circle
        Bitmap mask = decodeResource(context, "res/drawable/poi_masque_alpha15.png");

        // Load poi_masque_contour15.png center of POI
        Bitmap contour = decodeResource(context, "res/drawable/poi_masque_contour15.png");


        // The output takes the mask's size, and the contour is drawn at the origin without
        // scaling, so both images must share one size.
        int width = mask.getWidth();
        int height = mask.getHeight();

        // Giving the contour the same density as the canvas stops drawBitmap from rescaling it.
        contour.setDensity(DisplayMetrics.DENSITY_HIGH);
        // Both files are equal in size and since pixel information of contour is
        // not used, we can just compute the first one
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.setDensity(DisplayMetrics.DENSITY_HIGH);

        // apply color keeping transparency
        int pixel = 0;
        int alpha = 0;
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++) {
                pixel = mask.getPixel(x, y);
                // Alpha is the mean of the mask pixel's RGB: white (255,255,255) gives 255, grey
                // (90,90,90) gives 90, black gives 0. The marker color supplies only RGB, and its
                // own alpha is dropped.
                alpha = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel));
                alpha /= 3;
                output.setPixel(x, y, Color.argb(alpha,
                        Color.red(color),
                        Color.green(color),
                        Color.blue(color)));
            }

        if (innerDrawable != null) {
            ((BitmapDrawable) innerDrawable).setTargetDensity(DisplayMetrics.DENSITY_HIGH);
            // Centres horizontally with integer division: a width of 60 and an intrinsic width of
            // 24 give left 18 and right 42.
            int left = (width - innerDrawable.getIntrinsicWidth()) / 2;
            int right = left + innerDrawable.getIntrinsicWidth();
            int top = (width - innerDrawable.getIntrinsicHeight()) / 2;
            int bottom = top + innerDrawable.getIntrinsicHeight();
            innerDrawable.setBounds(left, top, right, bottom);
            innerDrawable.draw(canvas);
        }

        // Draw label if any
        if (text != null) {
            TextView myTextView = new TextView(context);
            myTextView.setText(text);
            myTextView.setTextColor(Color.BLACK);
            // The size is in raw pixels, so the label does not scale with the user's font setting.
            myTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27);
            
            // Zero specs are UNSPECIFIED, so the view reports its natural text size; layout must
            // then follow, or draw renders nothing.
            myTextView.measure(0, 0);
            int textWidth = myTextView.getMeasuredWidth();
            int textHeight = myTextView.getMeasuredHeight();
            int left = (width - textWidth) / 2;
            int top = (width - textHeight) / 2;
            myTextView.layout(0, 0, textWidth, textHeight);
            // Save and restore confine the translation to the label, so the contour is still drawn
            // at the origin.
            canvas.save();
            canvas.translate(left, top);
            myTextView.draw(canvas);
            canvas.restore();
        }

        // Draw contour
        canvas.drawBitmap(contour, 0, 0, null);

        // Clean temporary bitmaps
        mask.recycle();
        // Only the temporary inputs are recycled; the output bitmap now belongs to the drawable.
        contour.recycle();
        
        return output;
    }

    protected Drawable getShadow() {
        return mShadowDrawable;
    }

    /**
     * Reads through the context class's loader, so the path is a classpath resource, not an
     * Android resource ID.
     */
    private static Bitmap decodeResource(Context context, String path) {
        InputStream stream = context.getClass().getClassLoader().getResourceAsStream(path);
        try {
            return BitmapFactory.decodeStream(stream);
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Ignores a null stream and any failure on close, so callers in finally blocks never throw
     * from here.
     */
    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException e) {
            // nothing to do
        }
    }
}
