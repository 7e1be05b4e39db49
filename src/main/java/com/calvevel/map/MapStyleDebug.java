package com.calvevel.map;

import android.content.Context;

public class MapStyleDebug {
    // Placeholder for the standard style url
    public static String getStandardUrl(Context context) {
        return "TODO CalvevelMapStyle";
    }
}
