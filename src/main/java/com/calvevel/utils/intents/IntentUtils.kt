/*
 * Static entry point that forwards every call unchanged to one IIntentUtils instance, creating an
 * IntentUtilsImpl on first use when none was set. Because intentUtilsImpl is internal and mutable,
 * code in the same module can put another implementation in place, and later calls go through it.
 */
package com.calvevel.utils.intents

import android.content.Context
import android.content.Intent

object IntentUtils {
    internal var intentUtilsImpl: IIntentUtils? = null

    /**
     * Creates the default only while the field is null, so an implementation set earlier is kept.
     */
    private fun resolveImpl(): IIntentUtils {
        if (intentUtilsImpl == null) {
            intentUtilsImpl = IntentUtilsImpl()
        }
        return intentUtilsImpl!!
    }

    /**
     * The methods hold no state of their own; each one resolves the implementation again.
     */
    @JvmStatic
    fun call(context: Context, phoneNumber: String) {
        resolveImpl().call(context, phoneNumber)
    }

    @JvmStatic
    fun canOpenIntent(context: Context, intent: Intent): Boolean {
        return resolveImpl().canOpenIntent(context, intent)
    }

    @JvmStatic
    fun chooseActivityForAction(context: Context, action: String, type: String, onIntentChosen: (packageName: String, activityName: String) -> Unit) {
        resolveImpl().chooseActivityForAction(context, action, type, onIntentChosen)
    }

    @JvmStatic
    fun chooseActivityForShareText(context: Context, onIntentChosen: (packageName: String, activityName: String) -> Unit) {
        resolveImpl().chooseActivityForShareText(context, onIntentChosen)
    }

    @JvmStatic
    fun createEmailIntent(context: Context, email: String?, subject: String?, content: String?): Intent {
        return resolveImpl().createEmailIntent(context, email, subject, content)
    }

    /**
     * Its public name differs from the interface method it forwards to, openUrl.
     */
    @JvmStatic
    fun openExternalUrl(context: Context, url: String): Boolean {
        return resolveImpl().openUrl(context, url)
    }

    @JvmStatic
    fun sendMail(context: Context, email: String, subject: String, content: String, chooserTitle: String) {
        resolveImpl().sendMail(context, email, subject, content, chooserTitle)
    }

    @JvmStatic
    fun shareText(context: Context, subject: String?, text: String, packageName: String?, activityName: String?) {
        resolveImpl().shareText(context, subject, text, packageName, activityName)
    }
}
