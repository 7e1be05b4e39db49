/*
 * Declares the intent operations the app uses: dialing, checking resolvability, choosing a target
 * activity, building and sending email, opening links and sharing text.
 */
package com.calvevel.utils.intents

import android.content.Context
import android.content.Intent

interface IIntentUtils {
    fun call(context: Context, phoneNumber: String)
    fun canOpenIntent(context: Context, intent: Intent): Boolean
    /**
     * The callback receives the chosen activity's package and class names, which shareText accepts
     * to target that activity.
     */
    fun chooseActivityForAction(context: Context, action: String, type: String, onIntentChosen: (packageName: String, activityName: String) -> Unit)
    fun chooseActivityForShareText(context: Context, onIntentChosen: (packageName: String, activityName: String) -> Unit)
    fun createEmailIntent(context: Context, email: String?, subject: String?, content: String?): Intent
    fun openUrl(context: Context, url: String): Boolean
    fun sendMail(context: Context, email: String, subject: String, content: String, chooserTitle: String)
    fun shareText(context: Context, subject: String?, text: String, packageName: String?, activityName: String?)
}
