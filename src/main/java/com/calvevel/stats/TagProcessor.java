/*
 * Buffers analytics events and passes them to a background thread for dispatch, merging each
 * event's params into a shared static context map. Until StatManager reports initialization,
 * enqueueEvent parks events in a pending list, and flushIfInitialized later replays them through
 * enqueueEvent. Once initialized, each event's params are folded into the context and a copy of
 * the whole context is queued. The consumer thread started at class load takes each queued event
 * and calls StatDispatcher.dispatch. The context can be saved to and restored from a Bundle.
 */
package com.calvevel.stats;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.calvevel.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TagProcessor {
    public static final String SAVE_PARAMS_KEY = "StatSDK.TagProcessor.Save.Params";
    /**
     * Bounded at 50, so put blocks the enqueuing thread while the queue is full, until the
     * consumer takes an event.
     */
    public static final BlockingQueue<StatData> eventQueue = new LinkedBlockingQueue<>(50);
    public static final StatDispatcher eventHandler = new StatDispatcher();
    public static final Map<String, String> contextParams = new HashMap<>();

    // Background consumer dispatching queued events
    static {
        // Runs once, when the class is first loaded; the thread loops until it is interrupted.
        new Thread(new QueueConsumer(eventQueue)).start();
    }

    public static class PendingEvents {
        public static ArrayList<StatData> pendingEvents;

        public static void addPending(StatData event) {
            if (pendingEvents == null) {
                pendingEvents = new ArrayList<>();
            }
            pendingEvents.add(event);
        }

        public static void flushPending() {
            ArrayList<StatData> events = pendingEvents;
            if (events != null) {
                for (StatData event : events) {
                    enqueueEvent(event);
                }
                // Replay happens only after initialization, so replayed events go to the queue
                // instead of being added back to this list.
                pendingEvents = null;
            }
        }
    }

    public static StatDispatcher getEventHandler() {
        return eventHandler;
    }

    public static class QueueConsumer implements Runnable {
        public BlockingQueue<StatData> queue;

        public QueueConsumer(BlockingQueue<StatData> queue) {
            this.queue = queue;
        }

        @Override
        public void run() {
            while (true) {
                try {
                    StatData event = queue.take();
                    getEventHandler().dispatch(event);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    public static boolean saveContext(@NonNull Bundle bundle) {
        // An empty context writes nothing to the bundle and returns false.
        boolean isSaving = !contextParams.isEmpty();
        if (isSaving) {
            Logger.v("saving context state");
            bundle.putSerializable(SAVE_PARAMS_KEY, new HashMap<>(contextParams));
        }
        return isSaving;
    }

    @VisibleForTesting
    public static boolean isQueueEmpty() {
        return eventQueue.isEmpty();
    }

    public static void flushIfInitialized() {
        if (StatManager.isInitialized()) {
            PendingEvents.flushPending();
        }
    }

    public static void enqueueEvent(@Nullable StatData event) {
        if (event != null) {
            if (!StatManager.isInitialized()) {
                PendingEvents.addPending(event);
            } else {
                addContext(event.getParams());
                // The queued event carries a snapshot of all accumulated context, not just its own
                // params: context {a=1} plus event {b=2} queues {a=1,b=2}, and b stays for later
                // events until clearContext.
                HashMap<String, String> params = new HashMap<>(contextParams);
                try {
                    eventQueue.put(new StatData(event.getTagId(), params));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void clearContext() {
        contextParams.clear();
    }

    public static void addContext(@Nullable HashMap<String, String> params) {
        if (params != null && !params.isEmpty()) {
            contextParams.putAll(params);
        }
    }

    public static void putContext(@Nullable String tagId, @Nullable String value) {
        if (tagId != null && value != null) {
            contextParams.put(tagId, value);
        }
    }

    public static boolean restoreContext(@NonNull Bundle bundle) {
        // Restores only into an empty context, so saved values never overwrite values already
        // present.
        boolean restore = contextParams.isEmpty() && bundle.containsKey(SAVE_PARAMS_KEY);
        if (restore) {
            Logger.v("restoring context state");
            contextParams.putAll((Map<String, String>) bundle.getSerializable(SAVE_PARAMS_KEY));
        }
        return restore;
    }
}
