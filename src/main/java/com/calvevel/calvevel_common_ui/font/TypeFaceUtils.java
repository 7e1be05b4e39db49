package com.calvevel.calvevel_common_ui.font;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * The app's three font faces, loaded once from assets/fonts by initialize (called at application
 * start). Before that every getter returns null, which views take as the default face.
 */
public final class TypeFaceUtils {

    private static Typeface regular;
    private static Typeface medium;
    private static Typeface light;

    private TypeFaceUtils() {
    }

    public static synchronized void initialize(Context context) {
        if (regular != null) {
            return;
        }
        AssetManager assets = context.getApplicationContext().getAssets();
        medium = Typeface.createFromAsset(assets, "fonts/FiraSans-Medium.ttf");
        light = Typeface.createFromAsset(assets, "fonts/FiraSans-Light.ttf");
        regular = Typeface.createFromAsset(assets, "fonts/FiraSans-Regular.ttf");
    }

    public static Typeface getRegular() {
        return regular;
    }

    public static Typeface getMedium() {
        return medium;
    }

    public static Typeface getLight() {
        return light;
    }
}
