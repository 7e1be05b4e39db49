/*
 * Builds the panorama service URLs from the configured preview host. In requestPreviewUrl it also
 * chains an asynchronous descriptor lookup by coordinates into a preview URL for the descriptor
 * found. The URL builders format with Locale.US, so coordinates always use a dot as decimal
 * separator, and %f writes six decimals. Results of the asynchronous path reach the caller only
 * through PreviewUrlListener.
 */
package com.calvevel.panoramic;

import com.calvevel.common.model.LatLng;
import com.calvevel.panoramic.model.PanoramicDescriptor;
import com.calvevel.panoramic.request.GetDescriptorFromCoordinatesUrlRequest;
import com.calvevel.panoramic.request.PanoramicDownloadManager;
import com.calvevel.panoramic.request.PanoramicRequestListener;
import com.calvevel.services.utils.PlatformConfig;

import java.util.Locale;

public class OutdoorUrlProvider {

    /**
     * Count and radius are filled into the coordinate lookup URL, asking for one descriptor within
     * a radius of 100.
     */
    public static final int DEFAULT_COUNT = 1;
    public static final int DEFAULT_RADIUS = 100;

    /**
     * On demande au service le descripteur panoramique le plus proche de la latlng, puis on construit avec son id
     * l'url de la preview, renvoyée au listener.
     */
    public static void getPreviewUrl(LatLng pointToLookAt, boolean preview, PreviewUrlListener listener) {
        // The value returned by requestPreviewUrl is dropped here; callers needing it call
        // requestPreviewUrl directly.
        requestPreviewUrl(pointToLookAt, preview, listener);
    }

    /**
     * Returns whatever the download manager returns for the request. On success the id of the
     * descriptor found is formatted into a preview URL for the same point; any request error
     * becomes onOutdoorPreviewUrlFailed, with no details.
     */
    public static String requestPreviewUrl(final LatLng pointToLookAt, final boolean preview, final PreviewUrlListener listener) {
        return PanoramicDownloadManager.getPanoramicDescriptorFromCoordinates(new GetDescriptorFromCoordinatesUrlRequest.Params(pointToLookAt), new PanoramicRequestListener<PanoramicDescriptor>() {
            @Override
            public void onRequestSuccess(PanoramicDescriptor panoramicDescriptor) {
                String url = OutdoorUrlProvider.getPreviewUrl(pointToLookAt, preview, panoramicDescriptor.getId());
                listener.onOutdoorPreviewUrl(url);
            }

            @Override
            public void onRequestError(Throwable exception) {
                listener.onOutdoorPreviewUrlFailed();
            }
        });
    }

    public static String getJsonDescriptorFromCoordinatesUrl(LatLng pointToLookAt) {
        String panoramicPreviewUrl = PlatformConfig.getUrlPanoramicPreview();
        // For latitude 48.5 and longitude 2.25 this yields
        // <host>/48.500000,2.250000,100,1.json?verbose=full.
        return String.format(Locale.US, "%s/%f,%f,%d,%d.json?verbose=full", panoramicPreviewUrl, pointToLookAt.getLatitude(),
                pointToLookAt.getLongitude(), DEFAULT_RADIUS, DEFAULT_COUNT);
    }

    public static String getPreviewUrl(LatLng pointToLookAt, boolean preview, String descriptorID) {
        String panoramicPreviewUrl = PlatformConfig.getUrlPanoramicPreview();
        // The boolean prints as true or false in the preview parameter; the fallback radius is
        // written as a fixed 100 and does not follow DEFAULT_RADIUS.
        return String.format(Locale.US, "%s/%s/tiles/geodetic/%f,%f.json?redirect=true&preview=%s&fallbackradius=100",
                panoramicPreviewUrl, descriptorID, pointToLookAt.getLatitude(),
                pointToLookAt.getLongitude(), preview);
    }

    public static String getJsonDescriptorUrl(String panoramicId) {
        String host = PlatformConfig.getUrlPanoramicPreview();
        return String.format(Locale.US, "%s/%s.json?verbose=full", host, panoramicId);
    }

    public static String getJsonDirectionUrl(String panoramicId, LatLng pointToLookAt) {
        String panoramicPreviewUrl = PlatformConfig.getUrlPanoramicPreview();
        // Same tile path as getPreviewUrl, but without the redirect or preview parameters.
        return String.format(Locale.US, "%s/%s/tiles/geodetic/%f,%f.json?fallbackradius=100",
                panoramicPreviewUrl, panoramicId, pointToLookAt.getLatitude(),
                pointToLookAt.getLongitude());
    }

    /**
     * Receives the outcome of requestPreviewUrl: the built URL on success, or a bare failure
     * otherwise.
     */
    public interface PreviewUrlListener {
        void onOutdoorPreviewUrl(String url);

        void onOutdoorPreviewUrlFailed();
    }

}
