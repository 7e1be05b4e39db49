package com.calvevel.app.panoramic.downloader;

/**
 * A listener for events on panoramic tile downloads
 */
public interface TileDownloadListener {
    /**
     * Called on both success and error; a null getBitmap means failure.
     */
    void onDownloadComplete(CalvevelTile tile);
}
