/*
 * Starts panoramic downloads and keeps each running subscription in one static map under a
 * prefixed key, which it returns so the caller can later cancel through cancelByKey. Each start
 * method builds its request and subscribes the listener's success and error callbacks. On error or
 * completion, a method removes its map entry only if that entry is still its own subscription. A
 * second request with the same key takes over the map entry.
 */
package com.calvevel.panoramic.request;

import androidx.annotation.Nullable;

import com.calvevel.panoramic.PanoramicDirection;
import com.calvevel.panoramic.model.PanoramicDescriptor;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public final class PanoramicDownloadManager {

    public static final String PANO_ID_KEY_PREFIX = "Descriptor.FromPanoId.";
    public static final String COORDINATES_KEY_PREFIX = "Descriptor.FromCoordinates.";
    public static final String DIRECTION_KEY_PREFIX = "Direction.";
    /**
     * Maps a prefixed key to the subscription still running for it. The three prefixes keep
     * descriptor-by-id, descriptor-by-coordinate and direction keys apart.
     */
    public static final Map<String, Disposable> pendingRequests = new HashMap<>();

    public static String getPanoramicDescriptor(GetPanoramicDescriptorRequest.Params getPanoramicDescriptorRequestParams, PanoramicRequestListener<PanoramicDescriptor> panoramicRequestListener) {
        String key = PANO_ID_KEY_PREFIX + getPanoramicDescriptorRequestParams.getCacheKey();
        // A one-element array lets the lambdas read the Disposable, which exists only after
        // subscribe returns. If a callback fires before the assignment below, it sees null and
        // removeIfSame skips it.
        final Disposable[] self = new Disposable[1];
        Disposable disposable = PanoramicRequest.loadRequest(new GetPanoramicDescriptorRequest(getPanoramicDescriptorRequestParams))
                .subscribe(panoramicRequestListener::onRequestSuccess,
                        throwable -> {
                            panoramicRequestListener.onRequestError(throwable);
                            // The listener is told first, and only then is the entry dropped, when
                            // it still holds this very subscription.
                            removeIfSame(key, self[0]);
                        },
                        () -> removeIfSame(key, self[0]));
        self[0] = disposable;
        // put replaces any earlier subscription under this key, so afterwards only the newest one
        // can be cancelled through the key.
        pendingRequests.put(key,disposable);
        return key;
    }

    public static String getPanoramicDescriptorFromCoordinates(GetDescriptorFromCoordinatesUrlRequest.Params getPanoramicDescriptorRequestParams, PanoramicRequestListener<PanoramicDescriptor> panoramicRequestListener) {
        // Same flow as getPanoramicDescriptor, but under the coordinate prefix.
        String key = COORDINATES_KEY_PREFIX+getPanoramicDescriptorRequestParams.getCacheKey();
        final Disposable[] self = new Disposable[1];
        Disposable disposable = PanoramicRequest.loadRequest(new GetDescriptorFromCoordinatesUrlRequest(getPanoramicDescriptorRequestParams))
                .subscribe(panoramicRequestListener::onRequestSuccess,
                        throwable -> {
                            panoramicRequestListener.onRequestError(throwable);
                            removeIfSame(key, self[0]);
                        },
                        () -> removeIfSame(key, self[0]));
        self[0] = disposable;
        pendingRequests.put(key, disposable);
        return key;
    }

    public static String getPanoramicDirection(GetPanoramicDirectionRequest.Params params, PanoramicRequestListener<PanoramicDirection> panoramicRequestListener) {
        // Same flow again, keyed by the direction prefix plus pano id and coordinate.
        String key = DIRECTION_KEY_PREFIX+params.getCacheKey();
        final Disposable[] self = new Disposable[1];
        Disposable disposable = PanoramicRequest.loadRequest(new GetPanoramicDirectionRequest(params))
                .subscribe(panoramicRequestListener::onRequestSuccess,
                        throwable -> {
                            panoramicRequestListener.onRequestError(throwable);
                            removeIfSame(key, self[0]);
                        },
                        () -> removeIfSame(key, self[0]));
        self[0] = disposable;
        pendingRequests.put(key, disposable);
        return key;
    }

    /**
     * Removes and disposes in one step. An unknown key, or one whose request already finished,
     * yields null, which dispose ignores.
     */
    public static void cancelByKey(String pendingUid) {
        dispose(pendingRequests.remove(pendingUid));
    }

    private static void removeIfSame(String key, @Nullable Disposable request) {
        // Reference comparison means a finished request cannot remove a newer subscription stored
        // under the same key.
        if (request != null && pendingRequests.get(key) == request) {
            pendingRequests.remove(key);
            dispose(request);
        }
    }

    /**
     * Null-tolerant so callers can pass a map lookup result directly.
     */
    public static void dispose(@Nullable Disposable request) {
        if(request != null) {
            request.dispose();
        }
    }

}
