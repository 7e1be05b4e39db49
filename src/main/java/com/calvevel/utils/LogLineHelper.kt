/*
 * Exposes a log line's fields as strings and picks a color resource for its level, for showing
 * lines in the debug log console.
 */
package com.calvevel.utils

import androidx.annotation.ColorRes
import com.calvevel.app.R

object LogLineHelper {
    fun getDate(logLine: LogLine): String = logLine.date

    fun getLogLevel(logLine: LogLine): String = logLine.logLevel.value

    fun getMessage(logLine: LogLine): String = logLine.message

    fun getTag(logLine: LogLine): String = logLine.tag

    @ColorRes
    fun getTextColor(logLine: LogLine): Int {
        // Any other level uses the none color.
        return  when (logLine.logLevel){
            LOG.ERROR -> R.color.debug_menu_log_console_error

            LOG.WARNING -> R.color.debug_menu_log_console_warning

            LOG.INFO -> R.color.debug_menu_log_console_info

            LOG.DEBUG -> R.color.debug_menu_log_console_debug

            LOG.VERBOSE -> R.color.debug_menu_log_console_verbose

            else -> R.color.debug_menu_log_console_none
        }
    }
}
