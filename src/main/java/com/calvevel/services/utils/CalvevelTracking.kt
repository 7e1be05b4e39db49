package com.calvevel.services.utils

import android.content.Context
import com.calvevel.utils.PreferencesHelper
import java.util.UUID

/**
 * Every member is synchronized on this object, so two concurrent getApplicationId calls cannot
 * both find no MID and each create one.
 */
object CalvevelTracking {
    /**
     * Generates a random UUID saves it into preferences, and returns it as a String
     *
     * @return random String uniqueID
     */
    @JvmStatic
    @Synchronized
    fun generateApplicationId(context: Context): String {
        // Always replaces any MID already saved.
        val uniqueId = UUID.randomUUID().toString()
        saveUniqueId(context, uniqueId)
        return uniqueId
    }

    /**
     * If there is not yet MID existing, generates a new one and returns it
     * else returns the MID saved in preferences
     *
     * @return the MID
     */
    @JvmStatic
    @Synchronized
    fun getApplicationId(context: Context): String {
        val helper = PreferencesHelper.getInstance(context.applicationContext)
        var uid = helper.mid
        // An empty stored MID means none was saved yet; any other value is returned unchanged.
        if ("" == uid) {
            uid = generateApplicationId(context)
        }
        return uid
    }

    /**
     * Saves the uniqueID into preferences.
     *
     * @param uniqueID the MID
     */
    @JvmStatic
    @Synchronized
    fun saveUniqueId(context: Context, uniqueID: String) {
        PreferencesHelper.getInstance(context.applicationContext).updateMID(uniqueID)
    }
}
