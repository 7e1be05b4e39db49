/*
 * Starts Android method tracing under the name "calvevel" when the first instance is created, and
 * stops it through stop() or when that instance is finalized.
 */
package com.calvevel.test;

import android.os.Debug;
import android.util.Log;

/** Test class to start profiling.
 *
 */
public class Profiler {

    private static final String TAG = "Route";
    private static Profiler mInstance;

    /** initialize instance and start method tracing.
     *
     */
    private Profiler() {
        Debug.startMethodTracing("calvevel");
    }

    public static void createInstance() {
        // Later calls find the stored instance, so tracing starts only on the first call.
        if (mInstance == null) {
            mInstance = new Profiler();
        }
    }

    public static void stop() {
        Debug.stopMethodTracing();
    }

    @Override
    protected void finalize() {
        try {
            super.finalize();
            // Runs after the superclass finalizer, and any Throwable from either step is logged.
            Profiler.stop();
        } catch (Throwable e) {
            Log.d(TAG, "finalize execption");
        }
    }
}
