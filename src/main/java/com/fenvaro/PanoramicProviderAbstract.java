package com.fenvaro;

import android.graphics.Bitmap;

/**
 * Where a Cube gets its tiles: how many tiles a face has at each level, and each tile's bitmap.
 */
public abstract class PanoramicProviderAbstract {

  /** Told the outcome of one getBitmap call. */
  public interface PanoramicProviderListener {
    void onBitmapLoaded(Bitmap bitmap);

    void onBitmapFailed();
  }

  public abstract void getBitmap(SquarePosition position, PanoramicProviderListener listener);

  public abstract void cancelBitmap(PanoramicProviderListener listener);

  public abstract int getInitialLevel();

  public abstract int getChildCountWidth(int zoom);

  public abstract int getChildCountHeight(int zoom);

  public abstract boolean hasNextLevel(int zoom);

  public abstract void release();
}
