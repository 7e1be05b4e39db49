package com.fenvaro.utils;

/**
 * Angles in degrees.
 */
public final class GeomUtils {

  private GeomUtils() {
  }

  /** The same angle in (-180, 180]. */
  public static float normaliseToSignedAngle(float angle) {
    float unsigned = normaliseToUnsignedAngle(angle);
    return unsigned > 180f ? unsigned - 360f : unsigned;
  }

  /** The same angle in [0, 360). */
  public static float normaliseToUnsignedAngle(float angle) {
    float result = angle % 360f;
    return result < 0 ? result + 360f : result;
  }

  /** The signed angle held within [min, max]. */
  public static float boundSignedAngle(float angle, float min, float max) {
    return Math.max(min, Math.min(max, angle));
  }
}
