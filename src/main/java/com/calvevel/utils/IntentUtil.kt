package com.calvevel.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Checks and builds intents handed to other apps.
 */
object IntentUtil {

    @JvmStatic
    fun canOpenIntent(context: Context, intent: Intent): Boolean = intent.resolveActivity(context.packageManager) != null

    /**
     * A chooser of the apps that view this uri, or null when none does.
     */
    @JvmStatic
    fun getIntentChooseUriExternal(context: Context, uri: Uri, title: String): Intent? =
        Intent(Intent.ACTION_VIEW, uri).takeIf { canOpenIntent(context, it) }?.let { Intent.createChooser(it, title) }
}
