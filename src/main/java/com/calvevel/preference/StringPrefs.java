/*
 * Enum of the string preferences, each giving PreferencesHelper the key, default and file it uses
 * to read, cache and write the value through getString and set. PLATFORM defaults to the name of
 * the PROD platform constant.
 */
package com.calvevel.preference;

import com.calvevel.PlatformConfig;

/**
 * List of Calvevel string preferences
 */
public enum StringPrefs implements PreferencesHelper.CalvevelPref<String> {

    /**
     * The preferred platform
     */
    PLATFORM(PlatformConfig.Platform.PROD.name()),

    /**
     * Calvevel unique id
     */
    PREF_UNIQUE_ID("");

    //////////////////////////////////////////////
    //                  Constants               //
    //////////////////////////////////////////////

    /**
     * The name of the Shared preference file
     */
    private static final String PREF_FILE = "sdkstringprefs";

    //////////////////////////////////////////////
    //                  Members                 //
    //////////////////////////////////////////////

    /**
     * The default value
     */
    private final String mDefaultValue;

    //////////////////////////////////////////////
    //                  Constructors            //
    //////////////////////////////////////////////

    private StringPrefs(String defaultValue) {
        mDefaultValue = defaultValue;
    }

    //////////////////////////////////////////////
    //               Public methods             //
    //////////////////////////////////////////////

    @Override
    public String getKey() {
        // The key is the constant's own name, so renaming a constant changes the stored key and
        // values saved under the old name are no longer read.
        return name();
    }

    @Override
    public String getDefaultValue() {
        return mDefaultValue;
    }

    @Override
    public String getPrefFile() {
        // All constants share one file, which is the unit that PreferencesHelper caches by and
        // registers a change listener for.
        return PREF_FILE;
    }
}
