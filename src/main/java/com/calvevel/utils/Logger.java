/*
 * Logs messages tagged with the calling class and method into a bounded in-memory list, optionally
 * into a storage backend, and to standard output in unit-test mode. The level methods pass to log,
 * logCaller or logStack, which read the caller from a fixed stack depth, filter by the LOG minimum
 * levels and append LogLine objects. getLogs and getLogsToString read the list back, and
 * restoreLoggerState merges saved lines into it. monitorTime keeps named start times for
 * elapsed-time messages.
 */
package com.calvevel.utils;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Logger {
    public static final int maxLogLines = BuildUtil.isDebugging() ? 30 : 100;

    /**
     * add is synchronized and drops the oldest lines once the size passes getMaxLogLines (30 when
     * debugging, else 100), so with 100 the 101st add removes index 0.
     */
    public static final CopyOnWriteArrayList<LogLine> logLines = new CopyOnWriteArrayList<LogLine>() {
        @Override
        public synchronized boolean add(LogLine logLine) {
            boolean result = super.add(logLine);

            while (size() > Logger.getMaxLogLines()) {
                remove(0);
            }

            return result;
        }
    };
    /**
     * Null until initializeStorage or setStorage; while null, log skips persisting and the storage
     * helpers only warn.
     */
    public static ILoggerStorage storage;
    /**
     * When true, every line reaching log, logStack or logCaller is printed, whatever its level.
     */
    public static boolean printToConsole = false;
    public static boolean fallbackLogging = false;
    public static boolean useAndroidStackTrace = false;
    /**
     * A ConcurrentHashMap, so concurrent monitorTime calls can share it.
     */
    public static final Map<String, Long> timers = new ConcurrentHashMap<>();

    public static void setFallbackLogging(boolean fallbackLogging) {
        Logger.fallbackLogging = fallbackLogging;
    }

    public static int getMaxLogLines() {
        return maxLogLines;
    }

    public static void setUseAndroidStackTrace(boolean use) {
        Logger.useAndroidStackTrace = use;
    }

    @VisibleForTesting
    public static void clear() {
        logLines.clear();
    }

    public static void clearStorage() {
        if (storage == null) {
            Logger.w("No storage set");
        } else {
            storage.deleteAllLogLines();
        }
    }

    public static void d(Object val) {
        log(LOG.DEBUG, val);
    }

    public static void d(int val) {
        log(LOG.DEBUG, val);
    }

    public static void d() {
        logCaller(LOG.DEBUG);
    }

    public static void e(Object val) {
        log(LOG.ERROR, val);
    }

    public static void e(int val) {
        log(LOG.ERROR, val);
    }

    public static void e() {
        logCaller(LOG.ERROR);
    }

    /**
     * Returns null, after a warning, when no storage is set.
     */
    public static List<LogLine> getAllLinesFromStorage() {
        if (storage == null) {
            Logger.w("No storage set");
            return null;
        }

        return storage.getAllLogLines();
    }

    /**
     * A snapshot copy, so callers can iterate while logging continues.
     */
    public static ArrayList<LogLine> getLogs() {
        return new ArrayList<>(logLines);
    }

    public static String getLogsToString() {
        return getLogsToString(getLogs());
    }

    /**
     * Without the Android helper, a null throwable or one with an UnknownHostException anywhere in
     * its cause chain yields an empty string; otherwise the full printed trace, causes included.
     */
    public static String getStackTraceString(Throwable tr) {
        if (useAndroidStackTrace) {
            return Log.getStackTraceString(tr);
        }

        if (tr == null) {
            return "";
        }

        // No stack trace when an UnknownHostException is in the cause chain.
        Throwable t = tr;
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }

        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    public static void i(Object val) {
        log(LOG.INFO, val);
    }

    public static void i(int val) {
        log(LOG.INFO, val);
    }

    public static void i() {
        logCaller(LOG.INFO);
    }

    public static void initializeStorage(Context context) {
        Logger.storage = new SqliteLogStorage(context.getApplicationContext());
    }

    public static void logStack() {
        logStack(LOG.DEBUG, null, null);
    }

    public static void logStack(String tag) {
        logStack(LOG.DEBUG, tag, null);
    }

    /**
     * Allow you either to monitor time each time without removing performance code or to make one
     * long monitoring at some point and print the time at another
     *
     * @param restart   whether a new start time should be stored even if one exists for the key
     * @param uniqueKey Id for the long monitoring
     * @param message   Message to be printed on this time monitoring
     */
    public static void monitorTime(boolean restart, String uniqueKey, String message) {
        // Example: monitorTime(false, "sync", "start") with no timer stores now and logs 0ms; the
        // same key 250 ms later logs "sync - 250ms -> done"; restart true stores a fresh start and
        // logs 0ms. Timers are never removed.
        long start;
        if (!restart && timers.containsKey(uniqueKey)) {
            start = timers.get(uniqueKey);
        } else {
            start = System.currentTimeMillis();
            timers.put(uniqueKey, start);
        }
        Logger.d(uniqueKey + " - " + (System.currentTimeMillis() - start) + "ms -> " + message);
    }

    public static void n(Object val) {
        log(LOG.NONE, val);
    }

    public static void n(int val) {
        log(LOG.NONE, val);
    }

    public static void n() {
        logCaller(LOG.NONE);
    }

    public static void releaseStorage() {
        if (storage == null) {
            Logger.w("No database set");
        } else {
            storage.release();
        }
    }

    /**
     * Appends saved lines not already present (by equals) in order; they go through the trimming
     * add, and the two debug messages here are logged like any other.
     */
    public static void restoreLoggerState(ArrayList<LogLine> logLines) {
        if (logLines != null && !logLines.isEmpty()) {
            Logger.d("restoring logs");

            for (LogLine logLine : logLines) {
                if (!Logger.logLines.contains(logLine)) {
                    Logger.logLines.add(logLine);
                }
            }

            Logger.d("logs restored");
        }
    }

    @VisibleForTesting
    public static void setForUnitTests(boolean unitTestMode) {
        printToConsole = unitTestMode;
    }

    public static void setStorage(@Nullable ILoggerStorage storage) {
        Logger.storage = storage;
    }

    public static void v(Object val) {
        log(LOG.VERBOSE, val);
    }

    public static void v(int val) {
        log(LOG.VERBOSE, val);
    }

    public static void v() {
        logCaller(LOG.VERBOSE);
    }

    public static void w(Object val) {
        log(LOG.WARNING, val);
    }

    public static void w(int val) {
        log(LOG.WARNING, val);
    }

    public static void w() {
        logCaller(LOG.WARNING);
    }

    /**
     * Index 5 is a fixed depth counted from this method through log, logCaller or logStack plus
     * one public wrapper such as d or logStack(String), each adding one frame. A direct call to
     * log skips the wrapper and reports a frame further up; a stack too short falls back to a
     * placeholder.
     */
    public static StackTraceElement getCallerElement() {
        StackTraceElement callerElement;
        try {
            callerElement = Thread.currentThread().getStackTrace()[5];
        } catch (Exception e) {
            callerElement = new StackTraceElement("Class", "method", "file", -1);
        }
        return callerElement;
    }

    /**
     * Content becomes "method -> text", with null as "null" and throwables as their trace; it is
     * kept in memory when the level's ordinal is at most MIN_LEVEL_TO_LOG's, and stored when at
     * most MIN_LEVEL_TO_STORE's and storage is set.
     */
    public static void log(LOG level, Object val) {

        final StackTraceElement caller = getCallerElement();

        final String className = caller.getClassName();
        // Simple class name: after the last dot, or the whole name when there is none, since
        // lastIndexOf gives -1.
        final String tag = className.substring(className.lastIndexOf(".") + 1);

        String content;

        if (val == null) {
            content = "null";
        } else if (val instanceof Throwable) {
            content = getStackTraceString((Throwable) val);
        } else {
            content = val.toString();
        }

        content = caller.getMethodName() + " -> " + content;

        // Keep in memory only the levels up to MIN_LEVEL_TO_LOG
        if (level.ordinal() <= LOG.Companion.getMIN_LEVEL_TO_LOG().ordinal()) {
            logLines.add(new LogLine(level, tag, content));
        }

        if (level.ordinal() <= LOG.Companion.getMIN_LEVEL_TO_STORE().ordinal() && storage != null) {
            storage.insertLogLine(new LogLine(level, tag, content));
        }

        if (printToConsole) {
            //Print logs in console for unit tests and stuff. Always print logs if in unit tests
            System.out.println(tag + " : " + content);
        } else if (fallbackLogging) {
            switch (level) {
                case VERBOSE:
                    break;
                case INFO:
                    break;
                case DEBUG:
                    break;
                case WARNING:
                    break;
                case ERROR:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Prints a new Exception carrying customTag as message and throwable as cause, so the current
     * stack is recorded; an UnknownHostException in the cause leaves only "method -> ". Never
     * writes to storage.
     */
    public static void logStack(LOG level, @Nullable String customTag, @Nullable Throwable throwable) {
        final StackTraceElement caller = getCallerElement();
        final String className = caller.getClassName();
        final String tag = className.substring(className.lastIndexOf(".") + 1);

        String content = caller.getMethodName();
        content = content + " -> " + getStackTraceString(new Exception(customTag, throwable));

        // Keep in memory only the levels up to MIN_LEVEL_TO_LOG
        if (level.ordinal() <= LOG.Companion.getMIN_LEVEL_TO_LOG().ordinal()) {
            logLines.add(new LogLine(level, tag, content));
        }

        if (printToConsole) {
            //Print logs in console for unit tests and stuff. Always print logs if in unit tests
            System.out.println(tag + " : " + content);
        } else if (fallbackLogging) {
            switch (level) {
                case VERBOSE:
                    break;
                case INFO:
                    break;
                case DEBUG:
                    break;
                case WARNING:
                    break;
                case ERROR:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Logs just the caller's method name; like logStack it keeps and prints but never stores.
     */
    public static void logCaller(LOG level) {
        final StackTraceElement caller = getCallerElement();
        final String className = caller.getClassName();
        final String tag = className.substring(className.lastIndexOf(".") + 1);
        final String content = caller.getMethodName();

        // Keep in memory only the levels up to MIN_LEVEL_TO_LOG
        if (level.ordinal() <= LOG.Companion.getMIN_LEVEL_TO_LOG().ordinal()) {
            logLines.add(new LogLine(level, tag, content));
        }

        if (printToConsole) {
            //Print logs in console for unit tests and stuff. Always print logs if in unit tests
            System.out.println(tag + " : " + content);
        } else if (fallbackLogging) {
            switch (level) {
                case VERBOSE:
                    break;
                case INFO:
                    break;
                case DEBUG:
                    break;
                case WARNING:
                    break;
                case ERROR:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Example: two lines give "Last logs :\n", the first, "\n", the second, with no trailing
     * newline; an empty list gives only the header.
     */
    public static String getLogsToString(@Nullable List<LogLine> logLineList) {
        if (logLineList == null) {
            return "No logs available\n";
        }

        StringBuilder builder = new StringBuilder("Last logs :\n");

        String separator = "";
        for (LogLine line : logLineList) {
            builder.append(separator).append(line.toString());
            separator = "\n";
        }

        return builder.toString();
    }
}
