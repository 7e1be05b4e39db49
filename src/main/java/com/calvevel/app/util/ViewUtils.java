/*
 * Small view helpers: setBackground forwards a drawable to the view. The unbindDrawable overloads
 * clear the callback of an ImageView's drawable, or of each compound drawable of a TextView, so
 * those drawables stop referencing the view. Null views are ignored.
 */
package com.calvevel.app.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Util class for view manipulation.
 */
public class ViewUtils {

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void unbindDrawable(ImageView view) {
        if (view != null) {
            Drawable d = view.getDrawable();
            if (d != null) {
                d.setCallback(null);
            }
        }
    }

    public static void unbindDrawable(TextView view) {
        if (view == null) {
            return;
        }

        Drawable[] drawables = view.getCompoundDrawables();
        // The array has four slots (left, top, right, bottom), and unset ones are null.
        for (Drawable d : drawables) {
            if (d != null) {
                d.setCallback(null);
            }
        }
    }
}
