/*
 * Receives either the parsed result or the failure of a panoramic download.
 */
package com.calvevel.panoramic.request;

public interface PanoramicRequestListener<T> {
    void onRequestError(Throwable t);
    void onRequestSuccess(T result);
}
