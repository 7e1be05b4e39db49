/*
 * Draws drawable resources into bitmaps for use as markers and caches them by resource ID and
 * padding, so each combination is rendered once while cached. LruCache counts each entry as one by
 * default, so it holds up to 128 bitmaps.
 */
package com.calvevel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.Locale;

public class MarkerBitmapUtils {

    public static final LruCache<String, Bitmap> bitmapCache = new LruCache<>(128);

    /**
     * Example: a 40x40 drawable with padding 10 gives a 50x50 bitmap drawn at 5..45; an odd
     * padding 5 gives 45x45 drawn at 2..43, stretching the drawable by one pixel.
     */
    public static Bitmap createMarkerBitmap(@NonNull Context context, int drawableResId, int padding) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        int width = drawable.getIntrinsicWidth() + padding;
        int height = drawable.getIntrinsicHeight() + padding;
        Bitmap markerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas markerCanvas = new Canvas(markerBitmap);
        int paddingHalf = padding / 2;
        drawable.setBounds(paddingHalf, paddingHalf, width - paddingHalf, height - paddingHalf);
        drawable.draw(markerCanvas);
        return markerBitmap;
    }

    /**
     * Keeps the first bitmap stored for a key; later ones are not cached.
     */
    public static void addBitmapToMemoryCache(@NonNull String key, @NonNull Bitmap bitmap) {
        if (bitmapCache.get(key) == null) {
            bitmapCache.put(key, bitmap);
        }
    }

    public static Bitmap getBitmap(@NonNull Context context, int drawableResId) {
        return getBitmap(context, drawableResId, 0);
    }

    public static Bitmap getBitmapFromMemCache(String key) {
        return bitmapCache.get(key);
    }

    public static Bitmap getBitmap(Context context, int drawableResId, int padding) {
        // A fixed locale keeps keys such as "17_0" independent of the device locale.
        String key = String.format(Locale.FRANCE, "%d_%d", drawableResId, padding);
        Bitmap bitmap = getBitmapFromMemCache(key);
        if (bitmap == null) {
            bitmap = createMarkerBitmap(context, drawableResId, padding);
            if (bitmap != null) {
                addBitmapToMemoryCache(key, bitmap);
            }
        }
        return bitmap;
    }
}
