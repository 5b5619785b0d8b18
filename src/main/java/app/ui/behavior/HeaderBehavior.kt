/*
 * Moves a header view vertically inside a CoordinatorLayout in response to touch drags and flings.
 * The interception override k decides on ACTION_DOWN whether a drag may start, and records the
 * pointer id, last y and a VelocityTracker. The touch override v then turns each move into a
 * clamped offset change through setHeaderOffset. On release it starts an OverScroller fling, which
 * FlingRunnable replays frame by frame. Both overrides share these fields, so k's ACTION_DOWN must
 * set the pointer up before v can act on moves.
 */
package app.ui.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.OverScroller
import androidx.coordinatorlayout.widget.CoordinatorLayout
import kotlin.math.abs

@Suppress("UNCHECKED_CAST")
abstract class HeaderBehavior<V : View> : DatabaseHelper<V> {

    /**
     * Pending fling step, kept so that a later release can remove it from the child's callbacks
     * before posting a new one.
     */
    var flingRunnable: FlingRunnable? = null
    var scroller: OverScroller? = null

    var isBeingDragged = false
    /**
     * -1 means no pointer is tracked.
     */
    var activePointerId = -1
    var lastTouchY = 0
    /**
     * -1 until the first interception call loads the platform touch slop.
     */
    var touchSlop = -1

    var velocityTracker: VelocityTracker? = null

    constructor() : super()
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Returns the distance actually moved (current minus clamped), or 0 when nothing changed. A
     * minOffset of 0, or a current offset already outside the bounds, leaves the offset untouched.
     * Example: current -10, newOffset -50 and bounds -30..0 give clamped -30, which is stored, and
     * the method returns 20.
     */
    open fun setHeaderOffset(
        layout: CoordinatorLayout, view: V, newOffset: Int,
        minOffset: Int, maxOffset: Int,
    ): Int {
        val current = currentOffset()
        if (minOffset == 0 || current < minOffset || current > maxOffset) return 0

        val clamped = newOffset.coerceIn(minOffset, maxOffset)
        if (current != clamped) {
            val hb = inventoryHistory
            // The new offset goes to inventoryHistory when one exists, otherwise to the offset
            // property.
            if (hb != null) hb.setOffset(clamped) else offset = clamped
            return current - clamped
        }
        return 0
    }

    /**
     * Uses the widest bounds, so the value is stored without clamping; the fling's own bounds
     * already limit the value it passes.
     */
    fun setHeaderTopBottomOffset(
        layout: CoordinatorLayout, view: View, topBottomOffset: Int,
    ) {
        setHeaderOffset(
            layout, view as V, topBottomOffset,
            Int.MIN_VALUE, Int.MAX_VALUE,
        )
    }

    /**
     * By default the header can move by its full height in either direction.
     */
    open fun getMaxOffset(view: V): Int = view.height
    open fun getMinOffset(view: V): Int = -view.height

    /**
     * Runs once per animation frame: advances the shared scroller, applies its current y as the
     * offset and reposts itself until the scroller finishes, then calls onFlingFinished once.
     */
    inner class FlingRunnable(
        val parent: CoordinatorLayout,
        val child: V,
    ) : Runnable {
        override fun run() {
            if (child != null && scroller != null) {
                val scroller = scroller!!
                if (scroller.computeScrollOffset()) {
                    setHeaderTopBottomOffset(parent, child, scroller.currY)
                    child.postOnAnimation(this)
                } else {
                    onFlingFinished(parent, child)
                }
            }
        }
    }

    open fun onFlingFinished(parent: CoordinatorLayout, layout: V) {}
    /**
     * Defaults to false, so no drag starts unless a subclass allows it.
     */
    open fun canDrag(view: V): Boolean = false

    /**
     * Returns true while a drag is active or when a release has just started a fling.
     */
    final override fun v(
        parent: CoordinatorLayout,
        child: V,
        ev: MotionEvent,
    ): Boolean {
        val action = ev.actionMasked
        var flung = false
        when (action) {
            MotionEvent.ACTION_MOVE -> {
                val activePointerIndex = ev.findPointerIndex(activePointerId)
                // The tracked pointer is absent from this event, so the move is dropped without
                // feeding the tracker.
                if (activePointerIndex == -1) return false
                val y = ev.getY(activePointerIndex).toInt()
                // dy is positive when the finger moves up. Example: lastTouchY 300 and y 280 give
                // dy 20, so an offset of -10 becomes -30, clamped to getMinOffset..0.
                val dy = lastTouchY - y
                lastTouchY = y
                val minOffset = this.getMinOffset(child)
                setHeaderOffset(parent, child, currentOffsetForScrolling() - dy, minOffset, 0)
            }

            MotionEvent.ACTION_POINTER_UP -> {
                // Tracking moves to pointer index 1 when index 0 lifts, otherwise to index 0;
                // adding 0.5 rounds the y to the nearest pixel.
                val idx = if (ev.actionIndex == 0) 1 else 0
                activePointerId = ev.getPointerId(idx)
                lastTouchY = (ev.getY(idx) + 0.5f).toInt()
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                val tracker = velocityTracker
                if (action == MotionEvent.ACTION_UP && tracker != null) {
                    tracker.addMovement(ev)
                    // Velocity is measured in pixels per second.
                    tracker.computeCurrentVelocity(1000)
                    val yVelocity = tracker.getYVelocity(activePointerId)
                    // The fling range is -getMaxOffset(child)..0, which can differ from the drag
                    // range when a subclass overrides getMinOffset.
                    val minOffset = -getMaxOffset(child)
                    val runnable = flingRunnable
                    // Removing the previous runnable keeps two flings from driving the offset at
                    // once.
                    if (runnable != null) {
                        child.removeCallbacks(runnable)
                        flingRunnable = null
                    }
                    if (scroller == null) {
                        scroller = OverScroller(child.context)
                    }
                    val overScroller = scroller!!
                    overScroller.fling(0, currentOffset(), 0, Math.round(yVelocity), 0, 0, minOffset, 0)
                    if (overScroller.computeScrollOffset()) {
                        val fling = FlingRunnable(parent, child)
                        flingRunnable = fling
                        child.postOnAnimation(fling)
                    } else {
                        onFlingFinished(parent, child)
                    }
                    flung = true
                }
                isBeingDragged = false
                activePointerId = -1
                // The tracker is released here, so the addMovement call below is skipped for up
                // and cancel events.
                velocityTracker?.recycle()
                velocityTracker = null
            }
        }
        velocityTracker?.addMovement(ev)
        return isBeingDragged || flung
    }

    /**
     * Returns true once a drag moves beyond the touch slop, or when a down event stops a running
     * fling.
     */
    final override fun k(
        parent: CoordinatorLayout,
        child: V,
        ev: MotionEvent,
    ): Boolean {
        if (touchSlop < 0)
            touchSlop = ViewConfiguration.get(parent.context).scaledTouchSlop
        if (ev.actionMasked == MotionEvent.ACTION_MOVE && isBeingDragged) {
            val activePointerId = activePointerId
            if (activePointerId == -1) return false
            val pointerIndex = ev.findPointerIndex(activePointerId)
            if (pointerIndex == -1) return false
            val y = ev.getY(pointerIndex).toInt()
            if (abs(y - lastTouchY) > touchSlop) {
                lastTouchY = y
                return true
            }
        }
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            activePointerId = MotionEvent.INVALID_POINTER_ID
            val x = ev.x.toInt()
            val y = ev.y.toInt()
            // A drag may start only when canDrag allows it and parent.p accepts the child at the
            // touch point.
            isBeingDragged = canDrag(child) && parent.p(child, x, y)
            if (isBeingDragged) {
                lastTouchY = y
                activePointerId = ev.getPointerId(0)
                val v = velocityTracker
                if (v == null) {
                    velocityTracker = VelocityTracker.obtain()
                }
                val scroller = scroller
                // A down event during a fling halts it and intercepts at once, returning before
                // the event reaches the tracker.
                if (scroller != null && !scroller.isFinished) {
                    scroller.abortAnimation()
                    return true
                }
            }
        }
        if (velocityTracker != null) velocityTracker!!.addMovement(ev)
        return false
    }
}
