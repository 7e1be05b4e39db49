/*
 * Producer module whose produces method starts DeviceTrackingParametersTask on its own background
 * thread and returns that task's future, so TrackingParameters becomes ready only when the task
 * completes. It needs the Logger and PrivacyManagerV2 from the included modules, and the Context
 * given at construction.
 */
package com.k.basemanager.Injection.Async.Producer;

import android.content.Context;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.k.basemanager.Logger;
import com.k.basemanager.Privacy.DeviceTrackingParametersTask;
import com.k.basemanager.Privacy.PrivacyManagerV2;

import dagger.producers.ProducerModule;
import dagger.producers.Produces;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@ProducerModule(includes = {
		ProducerLogger.class,
		ProducerPrivacy.class
})
public class ProducerTrackingParameters
{
	public Context mContext;
	public ProducerTrackingParameters(Context context)
	{
		mContext = context;
	}

	@Produces
	public ListenableFuture getTrackingParameters(Logger logger, PrivacyManagerV2 privacyManager)
	{
		// Each call creates a new single-thread executor, separate from the graph's production
		// Executor, to run the task.
		ListeningExecutorService executor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());

		Callable task = new DeviceTrackingParametersTask(mContext, logger, privacyManager);
		ListenableFuture future = executor.submit(task);
		// shutdown still lets the task already submitted run to the end but takes no new work, so
		// the thread exits once the task finishes.
		executor.shutdown();
		return future;
	}
}
