package com.calvevel.resource;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Map;

/**
 * Implements a HTTPGet request
 */
class GetHTTPRequest extends AbstractHTTPRequest {

    // //////////////////////////////////////////////
    // Attributes
    // //////////////////////////////////////////////

    private static final String TAG = "GetHTTPRequest";

    private Context mContext;
    private Handler mHandler;
    private Map<String, String> mRequestProperties;
    private HTTPDownloaderInterface mDownloaderInterface;
    private ResourceRequest mResourceRequest;

    // //////////////////////////////////////////////
    // Constructor
    // //////////////////////////////////////////////
    /**
     * Constructor
     * 
     * @param context
     *            the context passed to the download result
     * @param handler
     *            the handler to post download result
     * @param requestProperties
     *            the HTTP request properties
     * @param downloaderInterface
     *            the interface to send download result
     * @param resourceRequest
     *            the resource request to execute
     */
    public GetHTTPRequest(Context context, Handler handler, Map<String, String> requestProperties,
            HTTPDownloaderInterface downloaderInterface, ResourceRequest resourceRequest) {
        mContext = context;
        mHandler = handler;
        mRequestProperties = requestProperties;
        mDownloaderInterface = downloaderInterface;
        mResourceRequest = resourceRequest;

        disableConnectionReuseIfNecessary();
    }

    // //////////////////////////////////////////////
    // Public methods
    // //////////////////////////////////////////////

    // Downloads the resource
    @Override
    public void run() {
        HttpURLConnection connection = null;
        InputStream istream = null;

        try {
            long startTime = System.currentTimeMillis();

            // Slightly lower priority than the default
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LESS_FAVORABLE);

            URL url = new URL(mResourceRequest.getUrl());

            Log.i(TAG, mResourceRequest.getUrl());

            connection = (HttpURLConnection) url.openConnection();
            // Each limit is 15 s: one for connecting, one for each blocking read. A slow but
            // steady download can take longer than that in total.
            connection.setReadTimeout(15000); // milliseconds
            connection.setConnectTimeout(15000); // milliseconds

            // Set the request properties
            for (Map.Entry<String, String> entry : mRequestProperties.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            // Send the request and read the status code
            mResourceRequest.mHTTPStatusCode = connection.getResponseCode();

            // The logged time covers connecting and receiving the status, not the body download.
            Log.d(TAG, "Got response code " + mResourceRequest.mHTTPStatusCode + " in "
                    + (System.currentTimeMillis() - startTime) + "ms for url:" + mResourceRequest.getUrl());

            // HTTP error codes start at 400
            if (mResourceRequest.mHTTPStatusCode >= 400) {
                // Any status of 400 or above goes through the catch block to onDownloadError. The
                // status code stays recorded on the request.
                throw new Exception("HTTP error " + mResourceRequest.mHTTPStatusCode);
            }

            // Read the expiration date of the resource
            final Date expirationDate = HTTPHeaders.getExpirationDate(connection);

            // Proceed with the download
            istream = connection.getInputStream();

            // The whole body is read into memory before the callback is posted.
            final byte[] byteArray = StreamUtils.toByteArray(istream);
            // The result is delivered on the handler's thread, and the context is released once it
            // has been delivered. Each run posts either this callback or the error callback, never
            // both.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDownloaderInterface.onDownloadResult(mContext, mResourceRequest, byteArray, expirationDate);
                    mContext = null;
                }
            });
        } catch (final Exception e) {
            // Malformed URLs, timeouts, I/O failures and HTTP errors all end up here and are
            // passed to the callback unchanged.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDownloaderInterface.onDownloadError(mResourceRequest, e);
                    mContext = null;
                }
            });
        } finally {
            // We use the istream so we have to close it
            if (istream != null) {
                // A failure to close the stream is only logged, so it never replaces the callback
                // already posted.
                try {
                    istream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Cannot close istream", e);
                }
            }

            // The connection is disconnected after the stream is closed, whether the download
            // succeeded or failed.
            if (connection != null) {
                // Close the connection as soon as possible
                connection.disconnect();
            }
        }
    }
}
