/*
 * Runs one HTTP POST for a ResourceRequest on a worker thread and hands the result back through a
 * Handler. run() opens the connection, copies the given request properties, writes the request's
 * post data, records the status code on the request, and then reads the whole body into memory. It
 * also takes an expiration date from the response headers. The result or any exception is posted
 * to the handler, so the HTTPDownloaderInterface callbacks run on the handler's thread and not on
 * the worker.
 */
package com.calvevel.resource;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Map;

class PostHTTPRequest extends AbstractHTTPRequest {
    private static final String TAG = "PostHTTPRequest";

    private Context mContext;

    private Handler mHandler;

    private Map<String, String> mRequestProperties;

    private HTTPDownloaderInterface mDownloaderInterface;

    private ResourceRequest mResourceRequest;

    /**
     * Constructor
     *
     * @param context
     * @param handler
     * @param requestProperties
     * @param downloaderInterface
     * @param resourceRequest
     */
    public PostHTTPRequest(Context context, Handler handler, Map<String, String> requestProperties, HTTPDownloaderInterface downloaderInterface, ResourceRequest resourceRequest) {
        mContext = context;
        mHandler = handler;
        mRequestProperties = requestProperties;
        mDownloaderInterface = downloaderInterface;
        mResourceRequest = resourceRequest;

        // Runs in the constructor, before run() opens any connection.
        disableConnectionReuseIfNecessary();
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        InputStream istream = null;
        try {
            long startTime = System.currentTimeMillis();

            // Lowers this worker thread's priority so that the download competes less with other
            // threads.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LESS_FAVORABLE);
            URL url = new URL(mResourceRequest.getUrl());
            Log.i(TAG, mResourceRequest.getUrl());
            connection = (HttpURLConnection) url.openConnection();


            // Both timeouts are 15000 ms. A timeout throws, and the error goes to onDownloadError.
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            for (Map.Entry<String, String> entry : mRequestProperties.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            // set post data
            connection.setRequestProperty("Content-Length", "" + mResourceRequest.getPostData().length);
            // Opening the output stream commits the headers, so every request property must be set
            // above this line.
            DataOutputStream os = new DataOutputStream(connection.getOutputStream());
            os.write(mResourceRequest.getPostData());
            os.flush();
            os.close();

            // Stored on the request itself, so the code can be read even when the error path is
            // taken.
            mResourceRequest.mHTTPStatusCode = connection.getResponseCode();
            Log.d(TAG, "Got response code " + mResourceRequest.mHTTPStatusCode + " in " + (System.currentTimeMillis() - startTime) + "ms for url:" + mResourceRequest.getUrl());
            // Any status of 400 or more, such as 404, becomes an exception and reaches
            // onDownloadError instead of being read as data.
            if (mResourceRequest.mHTTPStatusCode >= 400) {
                throw new Exception("HTTP error " + mResourceRequest.mHTTPStatusCode);
            }

            final Date expirationDate = HTTPHeaders.getExpirationDate(connection);

            istream = connection.getInputStream();

            final byte[] byteArray = StreamUtils.toByteArray(istream);
            mHandler.post(new Runnable() {
                public void run() {
                    mDownloaderInterface.onDownloadResult(mContext, mResourceRequest, byteArray, expirationDate);
                    // Drops the context reference once the callback has used it.
                    mContext = null;
                }
            });
        } catch (final Exception e) {
            mHandler.post(new Runnable() {
                public void run() {
                    mDownloaderInterface.onDownloadError(mResourceRequest, e);
                    mContext = null;
                }
            });
        } finally {
            // Cleanup runs on the worker at once, whatever the time the posted callback runs; the
            // body has already been read fully into byteArray.
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Cannot close istream", e);
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}
