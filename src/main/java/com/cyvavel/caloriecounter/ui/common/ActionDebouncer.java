/*
 * Holds a Handler, a last action time starting at -1, and a callback type.
 */
package com.cyvavel.caloriecounter.ui.common;

import android.os.Handler;

public final class ActionDebouncer {
    public final Handler handler = new Handler();
    public long lastActionTime = -1;

    public interface ThrottledAction {
        void run();
    }
}
