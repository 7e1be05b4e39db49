package com.calvevel.app.common.onboarding

import android.content.Context
import android.os.Build
import android.os.Handler
import androidx.annotation.VisibleForTesting
import com.calvevel.app.common.LocationUtilQ
import com.calvevel.utils.PermissionHelper
import com.calvevel.utils.PreferencesHelper

/**
 * This object manages the data for the onboarding messages
 */
object OnboardingHelper {

    /**
     * This interface will make the result of the onboarding message usable
     */
    interface ShouldDisplayOnboardingMessageListener {
        /**
         * This method is called when the result for the popup has been fetched
         * @param shouldDisplayWelcomeDescription: Boolean true if the description message needs to be displayed
         * @param shouldDisplayLocationPermission: Boolean true if the own location permission needs to be requested
         * @param shouldDisplayBackgroundLocationPermission: Boolean true if background location needs to be requested
         */
        fun onResult(shouldDisplayWelcomeDescription: Boolean,
                     shouldDisplayLocationPermission: Boolean,
                     shouldDisplayBackgroundLocationPermission: Boolean)
    }

    /**
     * Number of milliseconds in 60 days
     */
    @VisibleForTesting
    const val MAX_RESET_ONBOARDING_DELAY = 60 * 24 * 3600 * 1000L

    // region For testing
    /**
     * For debugging and testing. this is used to display the welcome message
     * even if it has already been viewed
     */
    @VisibleForTesting
    var FORCE_WELCOME_MESSAGE_DESCRIPTION = false

    /**
     * For debugging and testing. this is used to display the own location permission
     * even if it has already been granted
     */
    @VisibleForTesting
    var FORCE_WELCOME_MESSAGE_LOCATION_PERMISSION = false

    /**
     * For debugging and testing. this is used to display the background location permission
     * even if it has already been granted
     */
    @VisibleForTesting
    var FORCE_WELCOME_MESSAGE_BACKGROUND_LOCATION_PERMISSION = false

    // endregion

    // region For testing
    /**
     * Method that centralizes the logic for resetting the welcome message
     * @param current: millisceonds from the 1st January 1970
     * @param lastOpened: the last time when the user opened the app, non-inclusive
     * @return whether it requires a welcome message reset or not.
     */
    @VisibleForTesting
    fun didExceededTheDeadline(current: Long, lastOpened: Long): Boolean {
        // The comparison is strictly greater, so a gap of exactly 60 days (5,184,000,000 ms) does
        // not count. For example, current = 5,184,000,001 with lastOpened = 0 gives true, while
        // lastOpened = 1 gives false.
        return current - MAX_RESET_ONBOARDING_DELAY > lastOpened
    }
    // endregion

    /**
     * Fetches whether the onboarding messages should be displayed
     * The data that indicates if it should be displayed is stored in preferences
     * NOTE: the onResult is posted to a message queue in order to make sure that is executed
     * outside the calling function
     *
     * @param listener: result of the data
     * @param context: context
     */
    @JvmStatic
    fun shouldDisplayOnboardingMessage(
            context: Context,
            listener: ShouldDisplayOnboardingMessageListener
    ) {
        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one. The three checks run when the message is handled, not at call time.
        Handler().post {
            listener.onResult(shouldDisplayWelcomeDescription(context),
                    shouldDisplayLocationPermission(context),
                    shouldDisplayBackgroundLocationPermission(context))
        }
    }

    /**
     * Saves the current time as the last time the app was opened
     * @param context
     */
    @JvmStatic
    fun rememberLastOpenedTimestamp(context: Context) {
        // records when the user last opened the app
        val currentMillis = System.currentTimeMillis()
        // The reset check compares against this value, so it has to run before this save; once the
        // timestamp is refreshed, the 60-day gap cannot be exceeded.
        PreferencesHelper.getInstance(context)
                .saveCalvevelLastOpenedTimestamp(currentMillis)
    }

    /**
     * This method resets the onboarding data.
     * if all permissions are denied and the last time when app was opened
     * was more than 60 days ago, all onboarding popups will be displayed.
     */
    @JvmStatic
    fun resetOnboardingIfPermissionsWereReset(context: Context) {
        // Both the 60-day gap and all-denied permissions are required; otherwise the stored flags
        // are left as they are.
        if (shouldResetOnboarding(context)) {
            // everything will be reset to true
            PreferencesHelper.getInstance(context).saveDisplayWelcomeDescription(true)
            PreferencesHelper.getInstance(context).saveDisplayLocationPermission(true)
            // This writes the background flag directly, without the SDK check in
            // saveDisplayBackgroundLocationPermission, so it is set even below Q.
            PreferencesHelper.getInstance(context).saveDisplayBackgroundLocationPermission(true)
        }
    }

    /**
     * This method centralizes the logic for when the onboarding should be reset
     * @return whether it should reset the onboarding data or not
     */
    private fun shouldResetOnboarding(context: Context): Boolean {
        val currentMillis = System.currentTimeMillis()
        val lastOpenedAtTimestamp = PreferencesHelper.getInstance(context)
                .getCalvevelLastOpenedTimestamp(currentMillis)

        // The && short-circuits, so permissions are only checked once the deadline has passed.
        return didExceededTheDeadline(currentMillis, lastOpenedAtTimestamp) &&
                PermissionHelper.areAllPermissionsDenied(context)
    }

    /**
     * Save whether the welcome message for background location permission should be displayed
     * @param context
     * @param shouldDisplay
     */
    @JvmStatic
    fun saveDisplayBackgroundLocationPermission(context: Context, shouldDisplay: Boolean) {
        // Below Android Q, background location is not a separate permission, so the flag is not
        // saved there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PreferencesHelper.getInstance(context).saveDisplayBackgroundLocationPermission(shouldDisplay)
        }
    }

    /**
     * Save whether the LocationPermission fragment should be displayed
     * @param context
     * @param shouldDisplay
     */
    @JvmStatic
    fun saveDisplayLocationPermission(context: Context, shouldDisplay: Boolean) {
        PreferencesHelper.getInstance(context).saveDisplayLocationPermission(shouldDisplay)
    }

    /**
     * Save whether the welcome message description should be shown
     * @param shouldDisplay
     */
    @JvmStatic
    fun saveDisplayWelcomeDescription(context: Context, shouldDisplay: Boolean) {
        PreferencesHelper.getInstance(context)
                .saveDisplayWelcomeDescription(shouldDisplay)
    }

    @JvmStatic
    fun shouldDisplayBackgroundLocationPermission(context: Context): Boolean{
        // The force flag overrides both the granted permission and the stored flag. Otherwise the
        // popup shows only while background location is not granted and the stored flag still asks
        // for it.
        return FORCE_WELCOME_MESSAGE_BACKGROUND_LOCATION_PERMISSION || (
                !LocationUtilQ.checkForBackgroundLocationPermission(context) &&
                        PreferencesHelper.getInstance(context).shouldDisplayBackgroundLocationPermission())
    }

    @JvmStatic
    fun shouldDisplayLocationPermission(context: Context): Boolean{
        // The force flag overrides everything. Otherwise the popup shows only while fine location
        // is not granted and the stored flag still asks for it.
        return FORCE_WELCOME_MESSAGE_LOCATION_PERMISSION || (
                !PermissionHelper.checkForFineLocationPermission(context) &&
                        PreferencesHelper.getInstance(context).shouldDisplayLocationPermission())
    }

    @JvmStatic
    fun shouldDisplayWelcomeDescription(context: Context): Boolean {
        // This depends only on the stored flag and the force flag, never on a permission.
        return FORCE_WELCOME_MESSAGE_DESCRIPTION ||
                PreferencesHelper.getInstance(context).shouldDisplayWelcomeDescription()
    }
}
