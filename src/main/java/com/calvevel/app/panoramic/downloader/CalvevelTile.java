/*
 * Represents one tile of a panoramic image and fetches its bitmap asynchronously through a
 * ResourceManager that all instances share. startDownload builds a bitmap request for the URL the
 * provider gives for this tile and passes the tile itself as the callback. When the bitmap arrives
 * it is stored, the request is cleared from the manager and the listener is told. On error the
 * listener is told too, and the bitmap stays null. A non-null mResourceRequest marks a download in
 * progress.
 */
package com.calvevel.app.panoramic.downloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.calvevel.app.panoramic.PanoramicResolution;
import com.calvevel.app.panoramic.PanoramicUrlProvider;
import com.calvevel.panoramic.Tile;
import com.calvevel.panoramic.TileIdentifier;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceContext;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;

public class CalvevelTile implements Tile, OnResource<Bitmap> {
    private static final String TAG = CalvevelTile.class.getSimpleName();

    private final PanoramicUrlProvider mPanoramicUrlProvider;
    private final PanoramicResolution mResolution;
    private final TileIdentifier mIdentifier;
    private Bitmap mBitmap;

    private final Context mContext;
    private final TileDownloadListener mTileBitmapListener;
    private ResourceRequest mResourceRequest;
    /**
     * Static, so one manager serves every tile; it is created by the first startDownload of any
     * tile.
     */
    private static ResourceManager mResourceManager;

    public CalvevelTile(Context context, PanoramicUrlProvider panoramicUrlProvider,
                     PanoramicResolution resolution, TileIdentifier.TileFace tileFace, int tileIndex,
                     TileDownloadListener listener) {
        Log.v(TAG, "constructor");
        mContext = context;
        mResolution = resolution;
        // The identifier combines the face, the split factor of the resolution and the index of
        // the tile within that face.
        mIdentifier = new TileIdentifier(tileFace, mResolution.getSplitFactor(), tileIndex);
        mTileBitmapListener = listener;
        mPanoramicUrlProvider = panoramicUrlProvider;
    }

    public synchronized void startDownload() {
        Log.v(TAG, "startDownload");
        // A pending request blocks a second start until cancelDownload or a successful download
        // resets it.
        if (mResourceRequest != null) {
            throw new IllegalStateException("The tile is already downloading");
        }

        if (mResourceManager == null) {
            // initialize the proxy with a ResourceContext
            mResourceManager = ResourceManager.getInstance(new ResourceContext(mContext));
        }

        mResourceRequest = new ResourceRequest(Resource.ResourceType.BITMAP, mPanoramicUrlProvider.getTileUrl(this));

        // The result comes back through onNewResource or onResourceError.
        mResourceManager.getByCallbackAsynchronously(mContext, mResourceRequest, this);
    }

    public synchronized void cancelDownload() {
        Log.v(TAG, "cancelDownload");
        if (mResourceRequest == null) {
            Log.d(TAG, "There's no ongoing download");
            return;
        }
        mResourceManager.cancel(mResourceRequest, this);
        // Dropping the request lets startDownload be called again.
        mResourceRequest = null;
    }

    /**
     * Gets the identifier of the Tile in the tiles of the panoramic image
     */
    @Override
    public TileIdentifier getId() {
        return mIdentifier;
    }

    public PanoramicResolution getResolution() {
        return mResolution;
    }

    /**
     * Returns the bitmap of the tile. Is null if the download is not finished.
     */
    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public synchronized void onNewResource(String url, ResourceRequest request, Bitmap resource) {
        Log.v(TAG, "onNewResource");
        mBitmap = resource;
        // The manager entry for this request is cleared once the tile holds the bitmap.
        mResourceManager.clear(mContext, mResourceRequest, true);
        mResourceRequest = null;
        mTileBitmapListener.onDownloadComplete(this);
    }

    @Override
    public void onResourceError(String url, ResourceRequest request, Exception exception) {
        Log.v(TAG, "onResourceError");
        // The listener gets the same call as on success, so it can only tell a failure by
        // getBitmap returning null.
        mTileBitmapListener.onDownloadComplete(this);
    }
}
