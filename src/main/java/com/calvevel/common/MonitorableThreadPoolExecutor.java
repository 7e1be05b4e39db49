/*
 * Thread pool that logs the exception each task ended with once it has run. A failure of a plain
 * Runnable arrives as the throwable argument. A task given to submit is wrapped in a Future that
 * keeps its exception, so the pool reads that Future's result to recover the cause.
 */
package com.calvevel.common;

import com.calvevel.utils.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool that logs each task that ends with an exception.
 */
public class MonitorableThreadPoolExecutor extends ThreadPoolExecutor {

    public MonitorableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                         BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    @Override
    protected void afterExecute(Runnable runnable, Throwable throwable) {
        super.afterExecute(runnable, throwable);
        Throwable failure = throwable;
        // Only a Future that is done is read, so get cannot block the worker thread.
        if (failure == null && runnable instanceof Future<?> && ((Future<?>) runnable).isDone()) {
            try {
                ((Future<?>) runnable).get();
            } catch (ExecutionException e) {
                failure = e.getCause();
            } catch (CancellationException e) {
                // a cancelled task did not end with an exception
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (failure != null) {
            Logger.e(failure);
        }
    }
}
