/*
 * Keeps the most recently built dash effect together with the on, off and phase values it was
 * built from, and builds a new one only when a call passes different values.
 */
package com.mapbox.navigation.utils.internal.maneuver;

import android.graphics.DashPathEffect;

/**
 * Reuses the last created {@link DashPathEffect} while the dash parameters stay the same.
 */
public class DashPathEffectCache {
  public float dashOn;
  public float dashOff;
  public float dashPhase;
  public DashPathEffect dashPathEffect;

  public DashPathEffect getDashPathEffect(float dashOn, float dashOff, float dashPhase) {
    // Exact float comparison, so any change rebuilds; a NaN argument never compares equal to
    // itself, so it forces a rebuild on every call.
    if (this.dashOn != dashOn
      || this.dashOff != dashOff
      || this.dashPhase != dashPhase) {
      this.dashOn = dashOn;
      this.dashOff = dashOff;
      this.dashPhase = dashPhase;
      dashPathEffect = new DashPathEffect(new float[]{dashOn, dashOff}, dashPhase);
    }
    return dashPathEffect;
  }
}
