package com.calvevel.resource;

import android.content.Context;

import java.util.Date;

/**
 * Callbacks for the result of a resource download
 */
public interface HTTPDownloaderInterface {
    // //////////////////////////////////////////////
    // Public methods
    // //////////////////////////////////////////////
    /**
     * Callback for a resource request download result
     *
     * @param context {@link Context}
     * @param resourceRequest
     *            the {@link ResourceRequest} which hold the request
     * @param byteArray
     *            the bytes contained in the result
     * @param expirationDate
     *            the {@link Date} of result's expiration
     */
    public void onDownloadResult(Context context, ResourceRequest resourceRequest, byte[] byteArray, Date expirationDate);

    /**
     * Callback for a resource request download error
     *
     * @param resourceRequest
     *            the {@link ResourceRequest} which hold the request
     * @param exception
     *            the exception caught
     */
    public void onDownloadError(ResourceRequest resourceRequest, Exception exception);
}
