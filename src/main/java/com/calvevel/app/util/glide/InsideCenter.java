/*
 * Gives Glide an output of a fixed size: the source is scaled to fit within the configured width
 * and height, then drawn centred on a pooled transparent bitmap. equals, hashCode and
 * updateDiskCacheKey all depend on width and height, so Glide's caches keep results of different
 * sizes apart.
 */
package com.calvevel.app.util.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that scales the image down to fit inside width x height, keeping its ratio,
 * and centres it on a transparent bitmap of exactly that size.
 */
public class InsideCenter extends BitmapTransformation {

    private static final byte[] ID = "com.calvevel.app.util.glide.InsideCenter".getBytes(StandardCharsets.UTF_8);

    private final int width;
    private final int height;

    public InsideCenter(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Uses the configured size instead of outWidth and outHeight. centerInside only shrinks,
        // so a 100x50 source in a 200x200 box stays 100x50 and is drawn at (50, 75).
        Bitmap inside = TransformationUtils.centerInside(pool, toTransform, width, height);
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // A pooled bitmap may still hold old pixels, so it is cleared to transparent before
        // drawing.
        result.eraseColor(0);
        new Canvas(result).drawBitmap(inside, (width - inside.getWidth()) / 2f, (height - inside.getHeight()) / 2f, null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof InsideCenter && ((InsideCenter) o).width == width && ((InsideCenter) o).height == height;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * width + height) + java.util.Arrays.hashCode(ID);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID);
        // Writes both sizes in order as eight bytes, so 100x200 and 200x100 give different keys.
        messageDigest.update(ByteBuffer.allocate(8).putInt(width).putInt(height).array());
    }
}
