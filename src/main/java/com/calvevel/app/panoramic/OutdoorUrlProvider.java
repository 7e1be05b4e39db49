/*
 * Builds the URLs of an outdoor panorama identified by a close panorama id and a coordinate. The
 * JSON descriptor and preview URLs start from the configured preview base. Tile URLs start from
 * the panoramic base, with the id split into three 3-character directories, then the full id, face
 * letter, zoom id and position part. Resolutions are fixed: one per enum value, sorted low to
 * high. Base URLs are read from PlatformConfig on every call.
 */
package com.calvevel.app.panoramic;

import android.content.Context;

import com.calvevel.PlatformConfig;
import com.calvevel.app.panoramic.OutdoorResolution.Resolution;
import com.calvevel.app.panoramic.downloader.CalvevelTile;
import com.calvevel.panoramic.TileIdentifier;
import com.calvevel.panoramic.TileIdentifier.TileFace;
import com.calvevel.resource.proto.CoordinateProtos.Coordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Build outdoor model tile URI
 */
public class OutdoorUrlProvider implements PanoramicUrlProvider {

    private String mPanoIdOptimal;

    private final Context mContext;

    private final String mPanoIdClose;

    private final List<PanoramicResolution> mResolutions = new ArrayList<PanoramicResolution>();

    private final Coordinate mCoordinate;

    public OutdoorUrlProvider(Context context, String panoIdClose,
            Coordinate coordinate) {
        mContext = context;
        mPanoIdClose = panoIdClose;
        mCoordinate = coordinate;
        buildResolutionsList();
    }

    private void buildResolutionsList() {
        for (Resolution resolution : Resolution.values()) {
            mResolutions.add(new OutdoorResolution(resolution));
        }

        Collections.sort(mResolutions);
    }

    /**
     * @return URL of the JSON descriptor of the panoramic
     */
    public String getJsonDescriporUrl() {
        String baseUrl = PlatformConfig.getInstance(mContext).getUrlPanoramicPreview();
        // For example, base "B" and id "abc" give "B/abc.json?verbose=full".
        return String.format(Locale.US, "%s/%s.json?verbose=full", baseUrl, mPanoIdClose);
    }

    @Override
    public String getPreviewUrl() {
        String baseUrl = PlatformConfig.getInstance(mContext).getUrlPanoramicPreview();
        // Locale.US keeps '.' as the decimal separator. %f prints six decimals, so a latitude of
        // 48.5 becomes "48.500000".
        return String.format(Locale.US, "%s/%s/tiles/geodetic/%f,%f?redirect=true&fallbackradius=100",
                baseUrl, mPanoIdClose, mCoordinate.getLatitude(), mCoordinate.getLongitude());
    }

    @Override
    public List<PanoramicResolution> getResolutions() {
        return mResolutions;
    }

    @Override
    public String getTileUrl(CalvevelTile tile) {
        String panoramicBaseUrl = PlatformConfig.getInstance(mContext).getUrlPanoramic();
        // The id must have at least 9 characters, otherwise substring throws. For example,
        // "123456789xyz" gives the directories 123, 456 and 789.
        String firstDir = mPanoIdClose.substring(0, 3);
        String secondDir = mPanoIdClose.substring(3, 6);
        String thirdDir = mPanoIdClose.substring(6, 9);
        TileIdentifier tileId = tile.getId();

        String tileFace = getTileFace(tileId.getFace());
        String tilePosition = getTileFacePart(tileId);
        String resolution = ((OutdoorResolution) tile.getResolution()).getUrlId();
        // For example, this yields base/123/456/789/123456789xyz/f/z_1/01.jpg.
        return String.format("%s/%s/%s/%s/%s/%s/z_%s/%s.jpg", panoramicBaseUrl, firstDir,
                secondDir, thirdDir, mPanoIdClose, tileFace, resolution, tilePosition);
    }

    private String getTileFace(TileFace face) {
        String tileFace;
        switch (face) {
            case FRONT:
                tileFace = "f";
                break;
            case RIGHT:
                tileFace = "r";
                break;
            case BACK:
                tileFace = "b";
                break;
            case LEFT:
                tileFace = "l";
                break;
            case UP:
                tileFace = "u";
                break;
            case DOWN:
                tileFace = "d";
                break;
            default:
                throw new IllegalArgumentException("Unknown tile type (cube face):" + face);
        }
        return tileFace;
    }

    private String getTileFacePart(TileIdentifier tileId) {
        // Same scheme as the indoor tiles: with splitFactor 1 there are 2 tiles per side, so
        // position 3 becomes "1"+"1" = "11".
        int splitFactor = (int) Math.pow(2, tileId.getSplitFactor());
        return String.valueOf(tileId.getPosition() % splitFactor)
                + String.valueOf(tileId.getPosition() / splitFactor);
    }

}
