// Stand-in for the unserved MPAndroidChart library (com.github.mikephil.charting); it keeps only the
// members this project calls.
package com.github.mikephil.charting.utils;

import android.os.Build;

/** Device helpers. */
public final class Utils {

    private Utils() {}

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
