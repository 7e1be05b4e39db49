/*
 * Supplies panorama tiles for one tile key to the cube renderer. It describes a fixed two-level
 * tile pyramid and downloads each requested tile image from a URL built from the key, the cube
 * face, the level and the tile position. getBitmap stores a wrapper per listener in
 * pendingRequests so that cancelBitmap and release can cancel downloads still in flight. release
 * drops the context, key, base URL, pending map and level list; after that the level queries throw
 * and no tile URL can be built.
 */
package com.calvevel.panoramic;

import android.content.Context;
import android.graphics.Bitmap;

import com.calvevel.services.utils.PlatformConfig;
import com.calvevel.utils.BitmapDownloader;
import com.fenvaro.PanoramicProviderAbstract;
import com.fenvaro.SquarePosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OutdoorPanoramicProvider extends PanoramicProviderAbstract {

    /**
     * Index into levels of the coarsest level, where the renderer starts: one tile per face.
     */
    public static final int INITIAL_LEVEL = 0;

    public Context context;
    public List<PanoramicLevel> levels;
    public String baseUrl;
    public String tileKey;
    /**
     * Keyed by the listener passed to getBitmap, so a later request from the same listener
     * replaces the stored reference.
     */
    public Map<PanoramicProviderListener, BitmapDownloader.ListenerCloseableReference> pendingRequests;

    public OutdoorPanoramicProvider(Context context, String tileKey) {
        this.levels = new ArrayList<>();
        this.pendingRequests = new HashMap<>();
        this.context = context;
        this.tileKey = tileKey;
        // Read once here, so every tile URL of this instance uses the same base.
        this.baseUrl = PlatformConfig.getUrlPanoramic();

        initLevels();
    }

    /**
     * A level's position in this list is the zoom the renderer passes in. Level 0 is one tile per
     * face labelled "p", and level 1 splits each face into 2 by 2 tiles labelled "1"; the label
     * becomes the z_ segment of the tile URL.
     */
    private void initLevels() {
        levels.add(new PanoramicLevel(1, 1, "p"));
        levels.add(new PanoramicLevel(2, 2, "1"));
    }

    @Override
    public void cancelBitmap(PanoramicProviderListener listener) {
        // The entry is removed before cancelling, so the map no longer holds the reference; if no
        // request is pending for this listener, cancel receives null.
        BitmapDownloader.ListenerCloseableReference reference = pendingRequests.remove(listener);
        BitmapDownloader.cancel(reference);
    }

    @Override
    public void getBitmap(SquarePosition position, final PanoramicProviderListener listener) {
        // The wrapper only forwards the download result to the renderer's listener, giving the
        // downloader and the pending map one shared reference per request.
        BitmapDownloader.ListenerCloseableReference reference = new BitmapDownloader.ListenerCloseableReference() {
            @Override
            public void onBitmapFailed() {
                listener.onBitmapFailed();
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                listener.onBitmapLoaded(bitmap);
            }
        };

        pendingRequests.put(listener, reference);

        BitmapDownloader.with(context)
                .load(buildTileUrl(position))
                .into(reference);
    }

    @Override
    public int getInitialLevel() {
        return INITIAL_LEVEL;
    }

    @Override
    public int getChildCountHeight(int zoom) {
        // Valid zooms run from 0 to levels.size() - 1, which is 0 or 1 here; anything else is
        // rejected before the list lookup.
        if (zoom < 0 || zoom >= levels.size()) {
            throw new IllegalArgumentException("Invalid level " + zoom + ". Should be in [0;" + levels.size() + "].");
        }
        return levels.get(zoom).childCountHeight;
    }

    @Override
    public int getChildCountWidth(int zoom) {
        if (zoom < 0 || zoom >= levels.size()) {
            throw new IllegalArgumentException("Invalid level " + zoom + ". Should be in [0;" + levels.size() + "].");
        }
        return levels.get(zoom).childCountWidth;
    }

    @Override
    public boolean hasNextLevel(int zoom) {
        // With two levels, zoom 0 reports a finer level and zoom 1 does not.
        return zoom + 1 < levels.size();
    }

    @Override
    public void release() {
        context = null;
        tileKey = null;
        baseUrl = null;

        if (pendingRequests != null) {
            for (BitmapDownloader.ListenerCloseableReference value : pendingRequests.values()) {
                BitmapDownloader.cancel(value);
            }
            pendingRequests.clear();
            pendingRequests = null;
        }

        levels.clear();
    }

    private String buildTileUrl(SquarePosition position) {
        // Requires tileKey to have at least nine characters; its first three groups of three
        // become directory segments. For key abcdefghij, face FRONT, level 1, x 0 and y 1 the
        // result is <base>/abc/def/ghi/abcdefghij/f/z_1/10.jpg.
        String prefix = tileKey.substring(0, 3);
        String bucket = tileKey.substring(3, 6);
        String suffix = tileKey.substring(6, 9);
        String faceCode = FaceCodes.codeFor(position.getFace());
        // y comes first and the two are joined with no separator, so y 1 and x 0 give "10".
        String xy = position.getY() + Integer.toString(position.getX());
        String zoomLabel = levels.get(position.getLevel()).zoomLabel;

        // <base>/<key 0-3>/<key 3-6>/<key 6-9>/<key>/<face>/z_<zoom>/<y><x>.jpg
        return String.format("%s/%s/%s/%s/%s/%s/z_%s/%s.jpg", baseUrl, prefix, bucket, suffix, tileKey, faceCode, zoomLabel, xy);
    }
}
