package scroll

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Smooth-scrolls a list to [position] and runs [scroller] once the scroll has stopped; [snap] is
 * where the target row ends up (LinearSmoothScroller's SNAP_TO_START -1, SNAP_TO_ANY 0,
 * SNAP_TO_END 1).
 */
class ScrollAction(context: Context, private val snap: Int) : LinearSmoothScroller(context) {
    var scroller: (() -> Unit)? = null

    var position: Int
        get() = targetPosition
        set(value) {
            targetPosition = value
        }

    override fun getVerticalSnapPreference(): Int = snap

    override fun onStop() {
        super.onStop()
        scroller?.invoke()
    }
}
