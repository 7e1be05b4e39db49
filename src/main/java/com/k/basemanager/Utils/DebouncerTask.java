package com.k.basemanager.Utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task once the delay has passed without another one being given: each new task replaces
 * the one still waiting.
 */
public class DebouncerTask {

    public final long mDelay;
    public final ScheduledExecutorService mScheduler = Executors.newSingleThreadScheduledExecutor();
    public ScheduledFuture<?> mPending;

    public DebouncerTask(long delay) {
        mDelay = delay;
    }

    public synchronized void debounceRunnable(Runnable runnable) {
        if (mPending != null) {
            mPending.cancel(false);
        }
        mPending = mScheduler.schedule(runnable, mDelay, TimeUnit.MILLISECONDS);
    }
}
