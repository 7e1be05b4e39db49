/*
 * Sets up App Center crash reporting and saves diagnostic text through PreferencesHelper for crash
 * reports. On its first call, initialize registers the crash listener and starts App Center with
 * Crashes, adding Distribute outside release builds. It then starts NativeCrashManager and stores
 * the app version, the installer package and the SHA-1 of the signing certificate.
 * updateContextData can be called at any time to replace the stored description with one from a
 * listener.
 */
package com.calvevel.app.application

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import com.calvevel.app.CalvevelCrashesListener
import com.calvevel.app.util.CrashDescriptionUtils
import com.calvevel.app.util.CalvevelAppBuildUtil
import com.calvevel.utils.Logger
import com.calvevel.utils.PreferencesHelper
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.AppCenterService
import com.microsoft.appcenter.crashes.Crashes
import com.microsoft.appcenter.distribute.Distribute
import com.microsoft.appcenter.distribute.UpdateTrack
import com.microsoft.appcenter.utils.AppCenterLog
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Locale

object CalvevelAppCenterManager {
    /**
     * Becomes true at the end of the first initialize call, so later calls only reset the log
     * level.
     */
    private var initialized = false

    @JvmStatic
    fun initialize(application: Application) {
        AppCenterLog.setLogLevel(Log.VERBOSE)

        if (!initialized) {
            if (!TextUtils.isEmpty("<APP_CENTER_APP_SECRET>")) {
                // set the calvevel appcenter crash listener
                Crashes.setListener(CalvevelCrashesListener(application))

                // Release builds start only Crashes. Other builds set Distribute to the private
                // update track and enable it before AppCenter.start runs.
                val services: Array<Class<out AppCenterService>> = if (CalvevelAppBuildUtil.isReleaseVersion()) {
                    arrayOf(Crashes::class.java)
                } else {
                    Distribute.setUpdateTrack(UpdateTrack.PRIVATE)
                    Distribute.setEnabled(true)
                    arrayOf(Crashes::class.java, Distribute::class.java)
                }

                AppCenter.start(application, "<APP_CENTER_APP_SECRET>", *services)
            } else {
                Logger.e("No token - Cannot initialize AppCenter")
            }
            // Runs even when the App Center secret is empty, so this step does not depend on App
            // Center starting.
            NativeCrashManager().init()

            initialized = true

            saveContextualData(application)
        }
    }

    private fun saveContextualData(context: Context) {
        val packageManager = context.packageManager
        val packageName = context.packageName

        // get the application version number, installer (appStore, download links from browser...) and the certificate SHA1
        @Suppress("DEPRECATION")
        val installer = context.packageManager.getInstallerPackageName(packageName) ?: ""

        // An unknown installer gives an empty installer line, for example "installer : " when the
        // package name lookup returns null.
        val contextData =
            "Contextual data :\napp version : 7.1.2\ninstaller : $installer\ncertificate : ${getCertificateSha1(packageManager, packageName)}\n\n"
        PreferencesHelper.getInstance(context).saveCrashApplicationInfo(contextData)
    }

    @JvmStatic
    fun updateContextData(context: Context, descriptionListener: CrashDescriptionUtils.CrashDescriptionListener?) {
        val description = try {
            // A null listener or a null description falls back to "App was paused". If the
            // listener throws, its stack trace is stored in place of the description.
            descriptionListener?.description ?: "App was paused"
        } catch (e: Exception) {
            "sCrashDescriptionListener.getDescription() crashed : \n" + Log.getStackTraceString(e)
        }
        PreferencesHelper.getInstance(context).saveCrashContextData(description)
    }

    private fun getCertificateSha1(packageManager: PackageManager, packageName: String): String {
        return try {
            @Suppress("DEPRECATION")
            val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            @Suppress("DEPRECATION")
            val signatures = packageInfo.signatures
            // Hashes only the first signature. A missing or empty signatures array throws here,
            // and the catch then returns the fallback text.
            val cert = signatures[0].toByteArray()
            val input: InputStream = ByteArrayInputStream(cert)
            val cf = CertificateFactory.getInstance("X509")
            val certificate = cf.generateCertificate(input) as X509Certificate
            val md = MessageDigest.getInstance("SHA1")
            val publicKey = md.digest(certificate.encoded)
            bytesToHex(publicKey)
        } catch (throwable: Throwable) {
            "not able to get the certificate SHA1"
        }
    }

    private fun bytesToHex(bytes: ByteArray): String {
        val hexChars = StringBuilder(bytes.size * 2)
        for (i in bytes.indices) {
            // A negative byte is sign-extended, so -128 becomes "ffffff80", and the code below
            // keeps only the last two characters, "80".
            var hex = Integer.toHexString(bytes[i].toInt())
            val length = hex.length
            // A single-digit result is padded, so byte 10 becomes "a", then "0a", then "0A" after
            // uppercasing.
            if (length == 1) {
                hex = "0$hex"
            }
            if (length > 2) {
                hex = hex.substring(length - 2, length)
            }
            hexChars.append(hex.uppercase(Locale.getDefault()))
            // A colon goes between bytes but not after the last one, so [10, -128] gives "0A:80".
            if (i < bytes.size - 1) {
                hexChars.append(":")
            }
        }
        return hexChars.toString()
    }
}
