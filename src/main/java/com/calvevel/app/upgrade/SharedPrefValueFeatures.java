package com.calvevel.app.upgrade;

import com.calvevel.app.sharedpreferences.CSharedPreferences;

/**
 * This class represents the features of a preference value.
 * 
 * 
 * @param <T>
 *            the type of the preference value.
 */
class SharedPrefValueFeatures<T> {

    /** the preference default value. */
    private T mDefaultValue;
    /** the preference file ID. */
    private CSharedPreferences.SharedPrefFile mPrefFileId;

    /**
     * Creates the features of a preference value.
     * 
     * @param prefFileId
     *            the preference file identifier.
     * @param defaultValue
     *            the preference default value.
     */
    SharedPrefValueFeatures(CSharedPreferences.SharedPrefFile prefFileId, T defaultValue) {
        // The default value also fixes the value class, so it must not be null, or getValueClass
        // throws.
        this.mPrefFileId = prefFileId;
        this.mDefaultValue = defaultValue;
    }

    /**
     * Return the value class.
     * 
     * @return the value class
     */
    @SuppressWarnings("unchecked")
    Class<T> getValueClass() {
        // This is the runtime class of the default, for example Boolean.class for a Boolean
        // default. It is the key used to pick an accessor in UpgradeProcessManager.
        return (Class<T>) mDefaultValue.getClass();
    }

    /**
     * Return the preference file identifier.
     * 
     * @return the preference file identifier.
     */
    CSharedPreferences.SharedPrefFile getPrefFileId() {
        return this.mPrefFileId;
    }

    /**
     * Return the default value.
     * 
     * @return the default value.
     */
    T getDefaultValue() {
        return this.mDefaultValue;
    }
}
