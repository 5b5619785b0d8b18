// Stand-in for the unserved MPAndroidChart library (com.github.mikephil.charting); it keeps only the
// members this project calls.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/** Easing curves for chart animations. */
public final class Easing {

    private Easing() {}

    /** Maps the elapsed fraction of an animation to its progress. */
    public interface EasingFunction extends TimeInterpolator {}

    /** Speeds up over the first half and slows down over the second. */
    public static final EasingFunction EaseInOutQuad =
            t -> t < 0.5f ? 2f * t * t : 1f - 2f * (1f - t) * (1f - t);
}
