package com.calvevel.gps

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.annotation.Keep
import com.calvevel.common.model.LatLng
import com.calvevel.utils.IntentUtil
import kotlin.jvm.JvmOverloads

/**
 * Data class helping to build Intent for Calvevel GPS
 * - Use [CalvevelGPSIntentBuilder] to build the Intent to initiate Calvevel GPS navigation from your app
 */
data class CalvevelGPSIntentBuilder @JvmOverloads constructor(
    internal val longitude: Double,
    internal val latitude: Double,
    internal var transportMode: TransportMode = TransportMode.CAR,
    internal var carOption: CarOption = CarOption.FASTEST,
) {
    /**
     * The LatLng is unpacked longitude first, matching the primary constructor, which takes
     * longitude before latitude.
     */
    constructor(
        latLng: LatLng,
        transportMode: TransportMode = TransportMode.CAR,
        carOption: CarOption = CarOption.FASTEST
    ) : this(latLng.longitude, latLng.latitude, transportMode, carOption)

    /**
     * This function will build Intent for starting Calvevel GPS app with the fields provided in [CalvevelGPSIntentBuilder]
     * - More detail usage, please refer readme.md
     * @return [Intent] object to initiate Calvevel GPS app from client app
     */
    fun buildStartGPSIntent(context: Context): Intent {
        // A null here covers a missing meta-data bundle, a missing key and an unresolvable own
        // package; all three end in this exception.
        val clientId = getClientId(context)
            ?: throw RuntimeException("Please specify your `${CLIENT_ID_META_KEY}` in the meta-data of your application. If your do not know how to do, please referer to readme.md.")

        // createIntent takes latitude before longitude, the reverse of the constructor. The car
        // option is only sent with CAR, so a WALK intent carries no car_option extra.
        return createIntent(
            latitude,
            longitude,
            transportMode.name,
            if (transportMode == TransportMode.CAR) carOption.name else null,
            clientId
        )
    }

    /**
     * Create Intent with the field provided
     */
    internal fun createIntent(
        latitude: Double,
        longitude: Double,
        transportModeName: String,
        carOptionName: String?,
        clientId: String?
    ): Intent {
        return Intent(ACTION).apply {
            putExtra(DEST_LATITUDE, latitude)
            putExtra(DEST_LONGITUDE, longitude)
            putExtra(TRANSPORT_MODE, transportModeName)

            // With no car option the key is left out rather than stored as null, so the receiver
            // can tell the two apart by key presence.
            carOptionName?.let { putExtra(CAR_OPTION, carOptionName) }
            // Unlike the car option, the client id key is always written, even when clientId is
            // null.
            putExtra(CLIENT_ID, clientId)
        }
    }

    /**
     * Get your client ID from your (client app) manifest file by using the key
     * [CLIENT_ID_META_KEY]
     * @return your client ID used for validating from Calvevel GPS
     */
    internal fun getClientId(context: Context): String? {
        // A NameNotFoundException for the app's own package is mapped to null, the same as an
        // absent key.
        return try {
            val applicationInfo =
                context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            @Suppress("DEPRECATION")
            applicationInfo.metaData?.getString(CLIENT_ID_META_KEY)
        } catch (_: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * This function will build Intent for starting Calvevel GPS app in [activity] with the fields provided in [CalvevelGPSIntentBuilder]
     * @return true to tell that you can start Calvevel GPS app through Intent
     */
    fun startGPS(activity: Activity): Boolean {
        // Availability is tested against a bare ACTION intent without extras. A missing client id
        // still throws here even when Calvevel GPS is installed.
        val isAvailable = isAvailable(activity)
        if (isAvailable) {
            activity.startActivity(buildStartGPSIntent(activity))
        }
        return isAvailable
    }

    /**
     * update the car option in Calvevel
     * - Inside Calvevel, there is some rules for the car option used
     * - CAR_OPTION could be Fastest, shortest, not-toll
     * @param carOption to set car option, to optimise the Car route tracking
     * @return [CalvevelGPSIntentBuilder] with [carOption] set.
     * - If already set, the application CAR_OPTION will be updated to [carOption] value
     */
    fun withCarOption(carOption: CarOption): CalvevelGPSIntentBuilder {
        // This mutates and returns the same instance. carOption is part of the data class equals
        // and hashCode, so changing it alters the hash of an instance already stored in a hashed
        // collection.
        this.carOption = carOption
        return this
    }

    /**
     * update the Transport Mode in Calvevel
     * - Inside Calvevel, there is some rules for the transport mode users
     * - TRANSPORT_MODE could be Car, walk
     * @param transportMode to set the transport mode used for the navigation
     * @return [CalvevelGPSIntentBuilder] with [transportMode] set.
     * - If already set, the application TRANSPORT_MODE will be updated to [transportMode] value
     */
    fun withTransportMode(transportMode: TransportMode): CalvevelGPSIntentBuilder {
        this.transportMode = transportMode
        return this
    }

    /**
     * The possible transport mode for navigation
     */
    @Keep
    enum class TransportMode {
        /**
         * The enum name is sent as the trans_mode value, so renaming a constant changes what the
         * receiving app gets.
         */
        @Keep
        CAR,

        @Keep
        WALK
    }

    /**
     * The possible option for navigation while Travelling in Car
     */
    @Keep
    enum class CarOption {
        /**
         * The enum name is sent as the car_option value, so renaming a constant changes what the
         * receiving app gets.
         */
        @Keep
        FASTEST,

        @Keep
        SHORTEST,

        @Keep
        NOTOLL
    }

    companion object {
        const val ACTION = "com.calvevel.app.gps"
        const val DEST_LATITUDE = "dest_latitude"
        const val DEST_LONGITUDE = "dest_longitude"
        const val TRANSPORT_MODE = "trans_mode"
        const val CAR_OPTION = "car_option"
        const val CLIENT_ID = "clientId"
        private const val CLIENT_ID_META_KEY = "com.calvevel.client_id"
        private const val APP_PACKAGE = "com.calvevel.app"

        /**
         * Check whether Calvevel GPS exists on the target's device.
         * @param context used to check whether an app on the device can handle the Calvevel GPS Intent
         * @return true if an app can handle the Intent built by [buildStartGPSIntent], otherwise false
         */
        fun isAvailable(context: Context): Boolean {
            val intent = Intent(ACTION)
            return IntentUtil.canOpenIntent(context, intent)
        }

        /**
         * Meant to be used when [isAvailable] returns false.
         * This method helps you to redirect user to Google Play to download Calvevel GPS (https://play.google.com/store/apps/details?id=com.calvevel.app)
         * - It will redirect user to Google Play first (market://details?id=com.calvevel.app), if it doesn't work, it will be redirected to Google Play in web (https://play.google.com/store/apps/details?id=com.calvevel.app)
         * @param activity used to redirect user to Google Play
         */
        fun openGPSOnPlayStore(activity: Activity) {
            // The market scheme is tried first and the web page second. If neither resolves,
            // nothing is started and the caller gets no signal.
            val googlePlayIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$APP_PACKAGE"))
            if (IntentUtil.canOpenIntent(activity, googlePlayIntent)) {
                activity.startActivity(googlePlayIntent)
            } else {
                val googlePlayIntentWeb =
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$APP_PACKAGE"))
                if (IntentUtil.canOpenIntent(activity, googlePlayIntentWeb)) {
                    activity.startActivity(googlePlayIntentWeb)
                }
            }
        }
    }
}
