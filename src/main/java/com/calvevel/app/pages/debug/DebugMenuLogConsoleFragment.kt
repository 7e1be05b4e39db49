/*
 * Renders the log lines from Logger as colored rows with dividers between them, then adds a share
 * button that emails the logs. The email body also carries the application id and a fixed version
 * string. Rows go into the base class's content container, while the share button is inflated into
 * the fragment's root view.
 */
package com.calvevel.app.pages.debug

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.calvevel.app.R
import com.calvevel.app.common.BaseGreenScreenFragment
import com.calvevel.app.util.CalvevelOnClickListener
import com.calvevel.utils.LogLine
import com.calvevel.utils.LogLineHelper
import com.calvevel.utils.Logger
import com.calvevel.utils.CalvevelTracking
import com.calvevel.utils.intents.IntentUtils
import kotlin.jvm.JvmStatic

/**
 * Display the list of logs.
 */
class DebugMenuLogConsoleFragment : BaseGreenScreenFragment<DebugMenuCommonListener>(DebugMenuCommonListener::class.java) {

    @LayoutRes
    override fun getContentViewLayoutId(): Int = 0

    override fun getTitle(): String {
            return "Console de Logs"
        }

    /**
     * Each row shows the date, "level/tag" and the message, all three in the one color
     * LogLineHelper picks for that line. Rows are attached to content one at a time.
     */
    private fun addLogLineView(inflater: LayoutInflater, line: LogLine, isLast: Boolean) {
        val layout = inflater.inflate(R.layout.fragment_debug_menu_log_console_item, content, false) as RelativeLayout

        val dateTextView: TextView = layout.findViewById(R.id.log_console_item_date)
        val tagTextView: TextView = layout.findViewById(R.id.log_console_item_tag)
        val messageTextView: TextView = layout.findViewById(R.id.log_console_item_message)

        dateTextView.text = LogLineHelper.getDate(line)
        tagTextView.text = "${LogLineHelper.getLogLevel(line)}/${LogLineHelper.getTag(line)}"
        messageTextView.text = LogLineHelper.getMessage(line)

        val color = ContextCompat.getColor(inflater.context, LogLineHelper.getTextColor(line))
        dateTextView.setTextColor(color)
        tagTextView.setTextColor(color)
        messageTextView.setTextColor(color)

        content.addView(layout)

        // A separator is inflated straight into content after every row except the last, so N
        // lines produce N-1 dividers.
        if (!isLast) {
            inflater.inflate(R.layout.fragment_debug_menu_item_separator, content, true)
        }
    }

    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        view.apply {
            val inflater = LayoutInflater.from(context)
            // The log list is read once, when the content view is created.
            val logs: List<LogLine> = Logger.getLogs()
            logs.forEachIndexed { i, line ->
                addLogLineView(inflater, line, i == logs.size - 1)
            }
        }

        // Uses the fragment's root view rather than the view parameter. It returns early only when
        // that root is null; a root of another type throws ClassCastException.
        val relativeLayout = this.view as RelativeLayout? ?: return
        val inflater = LayoutInflater.from(view.context)
        inflater.inflate(R.layout.fragment_debug_menu_log_console_share_button, relativeLayout, true)
        relativeLayout.findViewById<View>(R.id.log_console_share).setOnClickListener(CalvevelOnClickListener {
            shareLogs()
        })
    }

    private fun shareLogs() {
        // Does nothing when the fragment is no longer attached to an activity.
        val activity = activity ?: return
        val builder = StringBuilder()
        builder.append("Contextual data :")
        builder.append("\nmid : ${CalvevelTracking.getApplicationId(activity)}")
        builder.append("\napp version : 6.2209.4.22040411")
        builder.append("\n\n")
        val logs = Logger.getLogs();
        builder.append("Derniers logs :\n")
        // A newline is placed before every line except the first, so three lines a, b, c give
        // "a\nb\nc" with no leading or trailing break.
        logs.forEachIndexed { i, line ->
            builder.append("${if (i == 0) "" else "\n"}$line")
        }
        // The whole text is passed as the email body, with a fixed recipient and subject.
        activity.startActivity(IntentUtils.createEmailIntent(activity, "support@example.com", "Voici mes logs", builder.toString()))
    }

    /**
     * The listener hears onDisplayed on every resume, not just the first display.
     */
    override fun onResume() {
        super.onResume()
        mListener?.onDisplayed()
    }

    companion object {
        @JvmStatic
        fun newInstance(): Fragment {
            val fragment = DebugMenuLogConsoleFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
