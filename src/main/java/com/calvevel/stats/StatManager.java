/*
 * Static entry point to statistics tagging. It runs the tag layout setup on a background thread,
 * forwards hits and context values to TagProcessor, and saves or restores context through a
 * Bundle. The sdkInitialized flag is cleared when initialize starts and set only if
 * TagLayoutManager.initialize returns normally. Whatever the outcome, a flush is then posted back
 * to the thread that called initialize. Several testing hooks expose queue and pending counters so
 * tests can wait for the senders to go idle.
 */
package com.calvevel.stats;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.VisibleForTesting;

import com.calvevel.utils.Logger;

import java.io.FileNotFoundException;
import java.util.HashMap;

public class StatManager {
    public static boolean sdkInitialized;

    /**
     * Returns the stored value so the call can be used inside an expression.
     */
    public static boolean setInitialized(boolean initialized) {
        sdkInitialized = initialized;
        return initialized;
    }

    public static void clearState() {
        TagProcessor.clearContext();
    }

    @VisibleForTesting
    public static void clearWaitingATTags() {
        // Counts the tracker's offline hits, logs the count, and deletes them only when there is
        // at least one.
        int nbHit = AtSender.tracker.Offline().count();
        Logger.d("clearWaitingATTags xiti nb hit off line " + nbHit);
        if (nbHit > 0)
            AtSender.tracker.Offline().delete();
    }

    public static void initialize(final Context context, final String atFilePath, final String logFilePath, final String logBaseUrl, final String logReferer, final String logUserAgent, final String atLogSsl, final String atSite) {
        // Reset first so isInitialized reports false while a new setup is running.
        sdkInitialized = false;
        // Created on the calling thread, so the final flush runs on that thread's Looper; a thread
        // without a Looper makes this constructor throw.
        final Handler handler = new Handler();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on AsyncTask's shared executor so the setup does not block the caller.
                    TagLayoutManager.initialize(context, atFilePath, logFilePath, logBaseUrl, logReferer, logUserAgent, atLogSsl, atSite);
                    StatManager.setInitialized(true);
                } catch (FileNotFoundException stde) {
                    Logger.w("FileNotFoundException\nAT file path : " + atFilePath + "\nLog file path : " + logFilePath);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Posted from finally, so the flush call is made after success and failure
                    // alike.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.v("StatSDK is initialized");
                            TagProcessor.flushIfInitialized();
                        }
                    });
                }
            }
        });
    }

    @VisibleForTesting
    public static boolean isATTagEngineIdling() {
        // Idle as soon as liveVideos is set; otherwise only when the tag queue is empty and no hit
        // is pending.
        return (AtSender.liveVideos != null || (TagProcessor.isQueueEmpty() && AtSender.getPendingCount() == 0));
    }

    public static boolean isInitialized() {
        return sdkInitialized;
    }

    @VisibleForTesting
    public static boolean isLogTagEngineIdling() {
        // Idle only when the tag queue is empty and the log sender has no outstanding logs.
        return (TagProcessor.isQueueEmpty() && LogSender.getLogCount() == 0);
    }

    public static void processHit(final String tagId, final HashMap<String, String> data) {
        // Only the tag id is logged; the data map travels with it as one queued StatData.
        Logger.i("tagId : " + tagId);
        TagProcessor.enqueueEvent(new StatData(tagId, data));
    }

    public static void reinitialize(final Context context, final String logBaseUrl, final String logReferer, final String logUserAgent, final String atLogSsl, final String atSite) {
        TagLayoutManager.reinitialize(context, logBaseUrl, logReferer, logUserAgent, atLogSsl, atSite);
    }

    public static boolean restoreContextState(Bundle savedInstanceState) {
        // Both restores run, because each result is stored before the OR. The method returns true
        // if either one restored something.
        boolean atResult = TagLayoutManager.restoreState(savedInstanceState);
        boolean logResult = TagProcessor.restoreContext(savedInstanceState);
        return atResult || logResult;
    }

    public static boolean saveContextState(Bundle outState) {
        // As in restore, both saves always run, and either one succeeding makes the result true.
        boolean atResult = TagLayoutManager.saveState(outState);
        boolean logResult = TagProcessor.saveContext(outState);
        return atResult || logResult;
    }

    @VisibleForTesting
    public static void setATTagBaseUrl(String at, String log) {
        AtSender.configureLog(at,log);
    }

    @VisibleForTesting
    public static void setATTagSent() {
        // Lets a test mark one hit as sent by lowering the counter that isATTagEngineIdling reads.
        AtSender.decrementPendingCount();
    }

    @VisibleForTesting
    public static void setLogTagBaseUrl(String base) {
        LogSender.setBaseUrl(base);
    }

    @VisibleForTesting
    public static void setLogTagSent() {
        // Lets a test mark one log as sent by lowering the counter that isLogTagEngineIdling
        // reads.
        LogSender.decrementLogCount();
    }

    public static void updateStateParameter(final String key, final String value) {
        // Sets a single context value; updateStateParameters adds a whole map in one call.
        TagProcessor.putContext(key, value);
    }

    public static void updateStateParameters(final HashMap<String, String> values) {
        TagProcessor.addContext(values);
    }
}
