package com.calvevel.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

import java.io.InputStream;

/**
 * Decodes into the bitmap that BitmapFactory.Options.inBitmap offers, as Android does: Robolectric's Java decoder
 * (its legacy graphics; the native ones load on linux x86_64 only) returns a new bitmap instead, and Fresco's
 * decoder, which always offers one of its pool's bitmaps, fails when the bitmap it gets back is another. Set for
 * every test in robolectric.properties; under native graphics, whose decoder honours inBitmap, Robolectric's native
 * shadow decodes instead.
 */
@Implements(value = BitmapFactory.class, shadowPicker = BitmapFactoryShadow.Picker.class)
public class BitmapFactoryShadow extends ShadowBitmapFactory {

    @Implementation
    protected static Bitmap decodeStream(InputStream stream, Rect outPadding, BitmapFactory.Options options) {
        Bitmap decoded = ShadowBitmapFactory.decodeStream(stream, outPadding, options);
        if (decoded == null || options == null || options.inBitmap == null) {
            return decoded;
        }
        int width = decoded.getWidth();
        int height = decoded.getHeight();
        int[] pixels = new int[width * height];
        decoded.getPixels(pixels, 0, width, 0, 0, width, height);
        options.inBitmap.reconfigure(width, height, options.inBitmap.getConfig());
        options.inBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return options.inBitmap;
    }

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(BitmapFactoryShadow.class, ShadowNativeBitmapFactory.class);
        }
    }
}
