package com.calvevel.utils

import android.content.Context

/**
 * It's a type for every features which can be toggled manually into the app settings.
 */
abstract class ToggleFeature<T>(val title: String, val description: String) {

    /**
     * Get the current feature value.
     */
    abstract fun getValue(context: Context): T

    /**
     * Save the feature value.
     */
    abstract fun saveValue(context: Context, value: T)

    /**
     * Does the application need to restart after the value is saved.
     */
    open fun needRestartApplication() = false
}
