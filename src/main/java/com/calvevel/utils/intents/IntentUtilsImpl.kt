/*
 * Implements the intent operations with Android framework calls. Choosing an activity queries the
 * PackageManager for matching activities and shows them in a bottom sheet built on
 * IntentChooserAdapter, returning package and class names through a callback; shareText can then
 * target that pair. Email first tries a mailto SENDTO intent and falls back to a plain SEND.
 * Missing apps are handled per method: a toast, a false result with a log line, or nothing.
 */
package com.calvevel.utils.intents

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.calvevel.app.R
import com.calvevel.utils.IntentUtil
import com.calvevel.utils.Logger
import com.calvevel.utils.CalvevelToast

class IntentUtilsImpl : IIntentUtils {

    /**
     * Each tap reports the activity's package and class name and then dismisses the sheet; the
     * callback is not called if the sheet is closed another way.
     */
    private fun displayIntentChooserAsDialog(context: Context, intentActivities: List<ResolveInfo>, onIntentChosen: (packageName: String, activityName: String) -> Unit) {
        val inflater = LayoutInflater.from(context)
        val listView = inflater.inflate(R.layout.dialog_intent_chooser, null, false) as ListView
        val header: View = inflater.inflate(R.layout.dialog_intent_chooser_title, listView, false)
        // The title header goes in before the adapter is set, the order ListView required on older
        // platform versions.
        listView.addHeaderView(header)
        val dialog = BottomSheetDialog(context)
        val adapter = IntentChooserAdapter(context, intentActivities)
        listView.adapter = adapter
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(info: ResolveInfo) {
                val packageName = info.activityInfo.packageName
                val activityName = info.activityInfo.name
                onIntentChosen(packageName, activityName)
                dialog.dismiss()
            }
        })
        dialog.setContentView(listView)
        dialog.show()
    }

    override fun call(context: Context, phoneNumber: String) {
        // The number is parsed as given, so it needs its own scheme such as tel:; DIAL only opens
        // the dialer and places no call.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber))
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            CalvevelToast.makeText(context, R.string.phone_no_app_error, Toast.LENGTH_SHORT).show()
        }
    }

    override fun canOpenIntent(context: Context, intent: Intent): Boolean {
        return IntentUtil.canOpenIntent(context, intent)
    }

    @Suppress("DEPRECATION")
    override fun chooseActivityForAction(context: Context, action: String, type: String, onIntentChosen: (packageName: String, activityName: String) -> Unit) {
        val intent = Intent(action).apply {
            this.type = type
        }
        val packageManager = context.packageManager
        // An empty result still shows the sheet, with the header and no rows.
        val intentActivities = packageManager.queryIntentActivities(intent, 0)
        displayIntentChooserAsDialog(context, intentActivities, onIntentChosen)
    }

    override fun chooseActivityForShareText(context: Context, onIntentChosen: (packageName: String, activityName: String) -> Unit) {
        chooseActivityForAction(context, Intent.ACTION_SEND, "text/plain", onIntentChosen)
    }

    @Suppress("DEPRECATION")
    override fun createEmailIntent(context: Context, email: String?, subject: String?, content: String?): Intent {
        // Replace null fields by empty ones
        val emailNotNull = email.orEmpty()
        val subjectNotNull = subject.orEmpty()
        val contentNotNull = content.orEmpty()
        // First, try to find an app handling the SENDTO pattern
        val intent = Intent(Intent.ACTION_SENDTO)
        val urlMail = StringBuilder()
        urlMail
            .append("mailto:").append(Uri.encode(emailNotNull))
            .append("?subject=").append(Uri.encode(subjectNotNull))
            .append("&body=").append(Uri.encode(contentNotNull))
        intent.data = Uri.parse(urlMail.toString())
        val packageManager = context.packageManager
        val intentActivities = packageManager.queryIntentActivities(intent, 0)
        // SENDTO is returned only when some app resolves it.
        if (intentActivities.isNotEmpty()) {
            return intent
        }

        // Fallback if no email app
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        // SEND carries the address as an array extra with text/plain, so any app accepting plain
        // text can handle it.
        val emailArray = arrayOf(emailNotNull)
        sendIntent.putExtra(Intent.EXTRA_EMAIL, emailArray)
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subjectNotNull)
        sendIntent.putExtra(Intent.EXTRA_TEXT, contentNotNull)
        return sendIntent
    }

    @Suppress("DEPRECATION")
    override fun openUrl(context: Context, url: String): Boolean {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // NEW_TASK lets a non-Activity context start the view; checking the query first keeps
        // startActivity from running with no handler.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val packageManager = context.packageManager
        val intentActivities = packageManager.queryIntentActivities(intent, 0)
        if (intentActivities.isNotEmpty()) {
            context.startActivity(intent)
            return true
        }
        Logger.e("Activity (browser) not found for url: \"$url\".")
        return false
    }

    override fun sendMail(context: Context, email: String, subject: String, content: String, chooserTitle: String) {
        val intent = createEmailIntent(context, email, subject, content)
        try {
            // Wrapping in a chooser lets the user pick the mail app each time; the toast covers
            // the case where startActivity still throws.
            context.startActivity(Intent.createChooser(intent, chooserTitle))
        } catch (e: ActivityNotFoundException) {
            CalvevelToast.makeText(context, R.string.email_no_app_error, Toast.LENGTH_SHORT).show()
        }
    }

    override fun shareText(context: Context, subject: String?, text: String, packageName: String?, activityName: String?) {
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        if (!TextUtils.isEmpty(subject)) {
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, text)
        // Both names are needed to pin the target; otherwise the system resolves SEND itself.
        if (packageName != null && activityName != null) {
            sendIntent.component = ComponentName(packageName, activityName)
        }
        // No exception is caught here, so an ActivityNotFoundException reaches the caller.
        context.startActivity(sendIntent)
    }
}
