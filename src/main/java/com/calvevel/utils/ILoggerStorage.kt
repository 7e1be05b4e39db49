package com.calvevel.utils

/**
 * Where Logger keeps its lines between runs.
 */
interface ILoggerStorage {

    fun insertLogLine(logLine: LogLine)

    fun getAllLogLines(): List<LogLine>

    fun deleteAllLogLines()

    fun release()
}
