package com.calvevel.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;

/**
 * Shows a vector icon with its transparent left and right margins cut off (ImageCropper), so that
 * icons of different widths line up with the text beside them.
 */
public final class VectorImageWidthCropper {

    private VectorImageWidthCropper() {
    }

    public static void load(ImageView imageView, @DrawableRes int drawableRes) {
        Drawable drawable = drawableRes == 0 ? null : AppCompatResources.getDrawable(imageView.getContext(), drawableRes);
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            imageView.setImageDrawable(drawable);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        imageView.setImageBitmap(ImageCropper.crop(bitmap));
    }
}
