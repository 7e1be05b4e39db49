package com.calvevel.app.panoramic.downloader;

import android.content.Context;

import com.calvevel.app.panoramic.PanoramicResolution;
import com.calvevel.app.panoramic.PanoramicUrlProvider;
import com.calvevel.panoramic.TileIdentifier;

import java.util.ArrayList;
import java.util.List;

/**
 * A delegate for downloading panoramic tiles
 */
public class TileDownloader {
    private static final String TAG = TileDownloader.class.getSimpleName();

    /**
     * Downloads the tiles of every resolution, makes them accessible through CalvevelTile getBitmap
     *
     * @param context  the context used for the resource manager
     * @param provider an instance of the provider used for downloading the bitmap
     * @param listener a listener for the download event
     * @return the list of tile instances that can be queried to get the bitmap
     */
    public static List<CalvevelTile> get(
            Context context, PanoramicUrlProvider provider, TileDownloadListener listener) {

        // Every tile of every resolution is created before any download begins.
        List<PanoramicResolution> resolutions = provider.getResolutions();
        List<CalvevelTile> calvevelTileList = new ArrayList<CalvevelTile>();

        for (PanoramicResolution resolution : resolutions) {
            addCalvevelTilePanoramicList(calvevelTileList,  context, provider, resolution, listener);
        }

        // Downloads start only once the list is complete. Callbacks are asynchronous and may
        // arrive before this method returns.
        for (CalvevelTile tile : calvevelTileList) {
            tile.startDownload();
        }
        return calvevelTileList;
    }

    private static void addCalvevelTilePanoramicList(List<CalvevelTile> calvevelTileList,
                             Context context,
                             PanoramicUrlProvider provider,
                             PanoramicResolution resolution,
                             TileDownloadListener listener) {
        for (TileIdentifier.TileFace tileFace : TileIdentifier.TileFace.values()) {
            // Each split level quarters a face into four. A split factor of 2 gives 4^2 = 16 tiles
            // per face, and 0 gives one tile.
            int tilesPerFace = (int) Math.pow(4, resolution.getSplitFactor());
            for (int tileIndex = 0; tileIndex < tilesPerFace; tileIndex++) {
                CalvevelTile tile = new CalvevelTile(context, provider, resolution, tileFace, tileIndex, listener);
                calvevelTileList.add(tile);
            }
        }
    }
}
