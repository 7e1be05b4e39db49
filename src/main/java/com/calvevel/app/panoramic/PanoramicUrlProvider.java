package com.calvevel.app.panoramic;

import com.calvevel.app.panoramic.downloader.CalvevelTile;

import java.util.List;

public interface PanoramicUrlProvider {

    /**
     * @return URL of the preview image
     */
    String getPreviewUrl();

    /**
     * @return available resolutions
     */
    List<PanoramicResolution> getResolutions();

    /**
     * The tile's resolution must come from this provider's getResolutions, because implementations
     * cast it.
     */
    String getTileUrl(CalvevelTile tile);

}
