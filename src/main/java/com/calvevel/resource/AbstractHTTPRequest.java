package com.calvevel.resource;

import android.os.Build;

/**
 * An HTTP request run by the HTTPDownloader's thread pool. Its queue is a PriorityBlockingQueue,
 * so requests are Comparable; they all rank equal.
 */
abstract class AbstractHTTPRequest implements Runnable, Comparable<AbstractHTTPRequest> {

	/**
	 * Connection reuse is broken in HttpURLConnection before Froyo, so keep-alive is turned off there.
	 */
	protected void disableConnectionReuseIfNecessary() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	@Override
	public int compareTo(AbstractHTTPRequest another) {
		return 0;
	}
}
