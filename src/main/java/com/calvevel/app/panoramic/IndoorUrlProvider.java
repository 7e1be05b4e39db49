/*
 * Turns a BlockIndoor proto into preview and tile URLs for an indoor panorama. The constructor
 * converts each cube info with a supported tile width into an IndoorResolution and sorts the
 * results from lowest to highest level. getPreviewUrl fills the lowest level's template for the
 * whole front face. getTileUrl fills the template of the tile's own resolution with its face
 * letter and position part. Both results are the block's base URL, then '/', then the filled
 * template.
 */
package com.calvevel.app.panoramic;

import android.util.Log;

import com.calvevel.app.panoramic.IndoorResolution.Resolution;
import com.calvevel.app.panoramic.downloader.CalvevelTile;
import com.calvevel.panoramic.TileIdentifier;
import com.calvevel.panoramic.TileIdentifier.TileFace;
import com.calvevel.resource.proto.BlockIndoorProtos.BlockIndoor;
import com.calvevel.resource.proto.IndoorCubeInfoProtos.IndoorCubeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Build indoor model tile URL
 */
public class IndoorUrlProvider implements PanoramicUrlProvider {

    private static final String TILE_FACE_PART_ENTIRE = "00";

    private final String TAG = IndoorUrlProvider.class.getSimpleName();

    private final List<PanoramicResolution> mResolutions = new ArrayList<PanoramicResolution>();

    private final BlockIndoor mProtoBlockIndoor;

    public IndoorUrlProvider(BlockIndoor blockIndoor) {
        mProtoBlockIndoor = blockIndoor;
        // getResolutions hands out this same list.
        buildResolutionsList(mProtoBlockIndoor.getIndoorCubeInfoListList());
    }

    private void buildResolutionsList(List<IndoorCubeInfo> cubeInfoList) {
        for (IndoorCubeInfo cubeInfo : cubeInfoList) {
            try {
                Resolution resolution = Resolution.getFromTileWidth(cubeInfo.getTileImageWidth());
                mResolutions.add(new IndoorResolution(resolution, cubeInfo.getTileTemplatizedURL()));
            } catch (IllegalArgumentException e) {
                Log.w(TAG, e);
            }
        }
        // Sorted by enum ordinal, so index 0 is the 512 level whenever it is present.
        Collections.sort(mResolutions);
    }

    @Override
    public String getPreviewUrl() {
        // Stays null when no cube info had a supported width.
        String url = null;
        IndoorResolution firstAvailableResolution = getFirstAvailableResolution();
        if (firstAvailableResolution != null) {
            String baseUrl = firstAvailableResolution.getTileTemplatizedUrl();
            // "00" fills the position slot for the whole front face rather than for a sub-tile.
            url = templatizeUrl(baseUrl, TileFace.FRONT, TILE_FACE_PART_ENTIRE);
            url = new StringBuilder(mProtoBlockIndoor.getBaseURL()).append('/').append(url)
                    .toString();
        }
        return url;
    }

    private IndoorResolution getFirstAvailableResolution() {
        IndoorResolution resolution = null;
        if (!mResolutions.isEmpty()) {
            resolution = (IndoorResolution) mResolutions.get(0);
        }
        return resolution;
    }

    private String templatizeUrl(String urlTemplate, TileFace tileFace, String part) {
        // The template must contain a "%s" face slot and a "%v%u" part slot, and only the first
        // occurrence of each is replaced. For example, "img_%s_%v%u.jpg" with RIGHT and "10"
        // becomes "img_r_10.jpg".
        return urlTemplate.replaceFirst("%s", getTileFace(tileFace)).replaceFirst("%v%u", part);
    }

    @Override
    public List<PanoramicResolution> getResolutions() {
        return mResolutions;
    }

    @Override
    public String getTileUrl(CalvevelTile tile) {
        TileIdentifier tileId = tile.getId();
        // The tile's resolution must be an IndoorResolution, otherwise the cast throws
        // ClassCastException.
        String baseUrl = ((IndoorResolution) tile.getResolution()).getTileTemplatizedUrl();
        String url = templatizeUrl(baseUrl, tileId.getFace(), getTileFacePart(tileId));
        url = new StringBuilder(mProtoBlockIndoor.getBaseURL()).append('/').append(url).toString();
        return url;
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
        // There are 2^splitFactor tiles per side. The part is the position mod that count followed
        // by the position divided by it. For example, splitFactor 1 gives 2 per side, so position
        // 2 becomes "0"+"1" = "01".
        int splitFactor = (int) Math.pow(2, tileId.getSplitFactor());
        return String.valueOf(tileId.getPosition() % splitFactor)
                + String.valueOf(tileId.getPosition() / splitFactor);
    }
}
