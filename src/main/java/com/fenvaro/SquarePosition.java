package com.fenvaro;

/**
 * One tile of a cube face: the face, its column and row, and its level of detail.
 */
public class SquarePosition {

  private final Cube.Face face;
  private final int x;
  private final int y;
  private final int level;

  public SquarePosition(Cube.Face face, int x, int y, int level) {
    this.face = face;
    this.x = x;
    this.y = y;
    this.level = level;
  }

  public Cube.Face getFace() {
    return face;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public int getLevel() {
    return level;
  }
}
