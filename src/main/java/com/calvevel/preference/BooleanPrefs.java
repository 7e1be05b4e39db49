package com.calvevel.preference;

/**
 * List of Calvevel boolean preferences
 */
public enum BooleanPrefs implements PreferencesHelper.CalvevelPref<Boolean> {
    /**
     * Indicate if we use Tornik
     */
    USE_TORNIK(true),
    /**
     * Indicate if protobuf requests are logged in JSON format
     */
    LOG_PROTOBUF_REQUEST_TO_JSON(false);
    //////////////////////////////////////////////
    //                  Constants               //
    //////////////////////////////////////////////

    /**
     * The name of the Shared preference file
     */
    private static final String PREF_FILE = "sdkbooleanprefs";

    //////////////////////////////////////////////
    //                  Members                 //
    //////////////////////////////////////////////

    /**
     * The default value
     */
    private final boolean mDefaultValue;

    //////////////////////////////////////////////
    //               Constructors               //
    //////////////////////////////////////////////    

    private BooleanPrefs(boolean defaultValue) {
        mDefaultValue = defaultValue;
    }

    //////////////////////////////////////////////
    //                  Getters                 //
    //////////////////////////////////////////////

    @Override
    public String getKey() {
        // The constant name is the storage key, so renaming a constant loses any value already
        // stored under the old name.
        return name();
    }

    @Override
    public Boolean getDefaultValue() {
        return mDefaultValue;
    }

    @Override
    public String getPrefFile() {
        // Every boolean preference shares this one file. It is separate from the string preference
        // file, so a key can repeat across the two enums without colliding.
        return PREF_FILE;
    }
}
