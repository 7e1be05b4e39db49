package com.calvevel.resource.type;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.protobuf.InvalidProtocolBufferException;
import com.calvevel.resource.proto.BackgroundPoiProtos;
import com.calvevel.resource.proto.TileResponseProtos;

import java.util.List;

/** Tile which contains bitmap and info from TileResponse metadata.
 *
 */
public class TileWithBitmap {
    private Bitmap mBitmap;
    private List<String> mCopyrightsList;
    private List<BackgroundPoiProtos.BackgroundPoi> mBackgroundPoiList;

    /** create the tile.
     *
     * @param data tile data
     * @param density screen density
     * @return TileWithBitmap
     * @throws InvalidProtocolBufferException if data is not a valid tile response
     */
    public static TileWithBitmap parseFrom(final byte[] data, final int density) throws InvalidProtocolBufferException {
        // Throws InvalidProtocolBufferException before any decoding if the bytes are not a
        // TileResponse.
        final TileResponseProtos.TileResponse tileResponse = TileResponseProtos.TileResponse.parseFrom(data);
        final byte[] imageData = tileResponse.getImage().toByteArray();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores 16 bits per pixel with no alpha channel, so a 256x256 tile takes 131072
        // bytes instead of 262144 with ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        final Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
        if (bitmap == null) {
            throw new InvalidProtocolBufferException("Tile image could not be decoded");
        }
        // Sets the bitmap's density to the screen density passed in, so drawing scales it against
        // that value rather than the default.
        bitmap.setDensity(density);
        return new TileWithBitmap(bitmap, tileResponse.getCopyrightsList(), tileResponse.getBackgroundPoisList());
    }

    /** create the tile.
     *
     * @param bitmap bitmap
     * @param copyrightsList copyrights
     * @param poisFDPList background POIs
     */
    public TileWithBitmap(final Bitmap bitmap, final List<String> copyrightsList, final List<BackgroundPoiProtos.BackgroundPoi> poisFDPList) {
        mBitmap = bitmap;
        mCopyrightsList = copyrightsList;
        mBackgroundPoiList = poisFDPList;
    }

    public void setBitmap(final Bitmap bmp) {
        mBitmap = bmp;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public List<String> getCopyrightsList() {
        return mCopyrightsList;
    }

    public List<BackgroundPoiProtos.BackgroundPoi> getBackgroundPoiListList() {
        return mBackgroundPoiList;
    }
}
