package com.calvevel.resource;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.calvevel.common.MonitorableThreadPoolExecutor;

import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * This class manage the Http requests and call a listener to get the result
 */
class HTTPDownloader {
	/**
	 * Core and maximum sizes are equal, so at most two downloads run at once and the rest wait in
	 * the queue.
	 */
	private static final int POOL_SIZE = 2;
	private static final long KEEP_ALIVE_VALUE = 60L;
	
	private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;
	
	//////////////////////////////////////////////
    //                  Constants               //
    //////////////////////////////////////////////
	private static final String TAG = HTTPDownloader.class.getSimpleName();
	
	//////////////////////////////////////////////
	//                  Attributes              //
	//////////////////////////////////////////////

	/**
	 * The handler that will receive callbacks
	 */
	private final Handler mHandler = new Handler();

	/**
	 * The thread pool manager
	 */
	private final MonitorableThreadPoolExecutor mThreadPool;

	/**
	 * The request properties
	 */
	private final Map<String, String> mRequestProperties;
	
	/**
	 * The count of http requests send
	 */
	private int mCount = 0;

	//////////////////////////////////////////////
	//               Constructors               //
	//////////////////////////////////////////////
	/**
	 * Constructor
	 *
	 * @param requestProperties the HTTP request properties to set for each Http request
	 */
	public HTTPDownloader(Map<String, String> requestProperties) {
        // The handler field binds to the looper of the constructing thread. That thread must have
        // a Looper, and all download callbacks run on it.
        mRequestProperties = requestProperties;
		// A PriorityBlockingQueue orders waiting tasks by their natural ordering rather than by
		// submission order, so every queued request must be Comparable with the others.
		mThreadPool = new MonitorableThreadPoolExecutor(POOL_SIZE, POOL_SIZE, KEEP_ALIVE_VALUE, KEEP_ALIVE_UNIT, new PriorityBlockingQueue());
	}

	//////////////////////////////////////////////
	//                Public methods            //
	//////////////////////////////////////////////

	/**
	 * Download a {@link ResourceRequest} from internet
	 * @param context {@link Context}
	 * @param di the download interface
	 * @param rr the resource to download
	 */
	public void download(Context context, HTTPDownloaderInterface di, ResourceRequest rr) {
		Log.v(TAG,"download");
		// The count includes requests that are later cancelled.
		mCount++;
		// POST is chosen whenever post data is non-null, even if it is empty. Otherwise GET is
		// used.
		rr.setRequest(rr.getPostData() == null ? new GetHTTPRequest(context, mHandler, mRequestProperties, di, rr) : 		
				new PostHTTPRequest(context, mHandler, mRequestProperties, di, rr));
		
		mThreadPool.execute(rr.getRequest());
	}

	/**
	 * Cancel a {@link ResourceRequest} 
	 * @param rr the resource to cancel
	 */
	public void cancel(ResourceRequest rr) {
		Log.v(TAG,"cancel");
		// If it's not been sent yet, remove the request from the thread pool queue
		AbstractHTTPRequest request = rr.getRequest();
		if (request != null) {
			// Removing only works while the request is still queued. A request that is already
			// running is not stopped and still posts its callback.
			mThreadPool.remove(rr.getRequest());
			mThreadPool.purge();
			rr.setRequest(null);
		}
	}

	/**
	 * @return the count of http requests send
	 */
	public int getCount() {
		return mCount;
	}	
	
}
