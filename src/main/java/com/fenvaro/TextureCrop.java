package com.fenvaro;

/**
 * The part of a texture of width x height pixels that holds the picture, from its top left corner
 * (x1, y1) to its bottom right corner (x2, y2), as texture coordinates.
 */
public class TextureCrop {

  public final float left;
  public final float top;
  public final float right;
  public final float bottom;

  public TextureCrop(int width, int height, int x1, int y1, int x2, int y2) {
    left = (float) x1 / width;
    top = (float) y1 / height;
    right = (float) x2 / width;
    bottom = (float) y2 / height;
  }
}
