/*
 * Supplies an App Center crash attachment named description.txt, holding crash application info
 * and crash context data saved in preferences, followed by the stored log lines.
 */
package com.calvevel.app

import android.content.Context
import android.text.TextUtils
import com.calvevel.utils.LogLine
import com.calvevel.utils.Logger
import com.calvevel.utils.PreferencesHelper
import com.microsoft.appcenter.crashes.AbstractCrashesListener
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog
import com.microsoft.appcenter.crashes.model.ErrorReport

/**
 * Specific class in order to add attachments of logs when application crashed.
 */
class CalvevelCrashesListener(context: Context) : AbstractCrashesListener() {

    private val crashApplicationInfo: String
    private val crashContextData: String

    private val logLines: MutableList<LogLine>?

    init {
        // All three values are read once here, so the attachment reflects what was stored when the
        // listener was built.
        val preferenceHelper = PreferencesHelper.getInstance(context)
        crashApplicationInfo = preferenceHelper.crashApplicationInfo
        crashContextData = preferenceHelper.crashContextData
        logLines = Logger.getAllLinesFromStorage()
    }

    override fun getErrorAttachments(report: ErrorReport?): Iterable<ErrorAttachmentLog>? {
        // The application info is appended with no separator before the context data.
        val sbDescription = StringBuilder(crashApplicationInfo)
        if (!TextUtils.isEmpty(crashContextData)) {
            sbDescription.append(crashContextData).append("\n\n\n")
        }
        // Returns null, so no attachment is sent, when no stored log lines exist, even if the
        // preference text is present.
        return logLines?.let {
            sbDescription.append(Logger.getLogsToString(it))
            return listOf(ErrorAttachmentLog.attachmentWithText(sbDescription.toString(), "description.txt"))
        }
    }
}
