/*
 * Runs one of two deferred UI actions picked by kind: 13 throttles an action using a debouncer's
 * last-run time, and 14 applies a stored query string to a search view.
 */
package app.ui.dispatch

import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.share.InteractiveSearchView

class CallbackRunnable(
    val kind: Int,
    val target: Any?,
    val argument: Any?
) : Runnable {

    constructor(searchItem: InteractiveSearchView, query: String) : this(14, query, searchItem)

    override fun run() {
        when (kind) {
            13 -> {
                val d = target as com.cyvavel.caloriecounter.ui.common.ActionDebouncer
                val now = android.os.SystemClock.uptimeMillis()
                // Runs when no earlier run is recorded or at least 500 ms have passed: last 1000
                // with now 1400 skips, and now 1500 runs.
                if (d.lastActionTime == -1L || Math.abs(now - d.lastActionTime) >= 500L) {
                    (argument as com.cyvavel.caloriecounter.ui.common.ActionDebouncer.ThrottledAction).run()
                    d.lastActionTime = android.os.SystemClock.uptimeMillis()
                }
            }
            14 -> {
                (argument as InteractiveSearchView).setQuery(target as String, false)
            }
        }
    }
}
