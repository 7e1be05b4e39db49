package com.calvevel.calvevel_navigation_log.logs

import java.io.File

/**
 * The callback for dumpAllLogs, whose listener argument may be null. onLogsFileCreated also
 * receives a nullable file.
 */
interface LogsFileCreationListener {
    /**
     * Called when log file is created and saved.
     * @param file: created file
     */
    fun onLogsFileCreated(file: File?)

    /**
     * Called when at least one log file can't be created.
     */
    fun onLogsFileNotCreated()
}
