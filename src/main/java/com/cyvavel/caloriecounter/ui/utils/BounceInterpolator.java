package com.cyvavel.caloriecounter.ui.utils;

import android.view.animation.Interpolator;

public final class BounceInterpolator implements Interpolator {

  /**
   * Starts at 0, peaks at about 1.46 near 0.16, and ends at about 0.997.
   */
  @Override
  public float getInterpolation(float time) {
    // Simulates a bounce animation that reach the objective and then bounce back (yoyo)
    return (float) (Math.pow(Math.E, -time / 0.2) * -1 * Math.cos(20.0 * time) + 1);
  }

}
