/*
 * Turns downloaded bytes into a typed resource on a worker thread, then hands either the built
 * object or the thrown exception to a single OnResource callback by posting it to the given
 * Handler's thread.
 */
package com.calvevel.resource;

import android.os.Handler;

class ResourceSetDataRunnable<E> implements Runnable, Comparable<ResourceSetDataRunnable<E>> {

	private Handler mHandler;
	private byte[] mByteArray;
	private int mDensity;
	private ResourceRequest mResourceRequest;
	private String mKey;
	OnResource<E> mOnResource;
	
	public ResourceSetDataRunnable(Handler handler, byte[] byteArray, int density, ResourceRequest resourceRequest, String key, OnResource<E> onResource) {
		mHandler = handler;
		mByteArray = byteArray;
		mDensity = density;
		mResourceRequest = resourceRequest;
		mKey = key;
		mOnResource = onResource;
	}
	
	@Override
	public void run() {
		try {
			// Lowers this worker thread's priority by one step before the parse starts.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LESS_FAVORABLE);
			// The request's type picks how the bytes are parsed; any exception thrown here goes to
			// the error branch instead.
			final E res = (E) ResourceFactory.createResource(mResourceRequest.getType(), mByteArray, mDensity);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mOnResource.onNewResource(mKey, mResourceRequest, res);
					// Clearing the listener after its one notification drops this task's reference
					// to it.
					mOnResource = null;
				}
			});	
		} catch (final Exception e) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mOnResource.onResourceError(mKey, mResourceRequest, e);
					mOnResource = null;
				}
			});	
		}
	}

	@Override
	public int compareTo(ResourceSetDataRunnable<E> another) {
		// Every task compares as equal, so the priority queue imposes no ordering among them.
		return 0;
	}

}
