/*
 * Measures a scrolling child and places it below an AppBarLayout header, which the subclass's
 * findHeader picks from the child's dependencies. The measuring override m sets the child's height
 * from the header's scroll range and the available height. layoutChild then places the child under
 * the header's bottom edge, shifted up by a share of overlapRange. It records the remaining gap in
 * overlapTop and resets that to 0 when there is no header.
 */
package app.ui.behavior

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.search.SearchBar
import java.util.ArrayList

@Suppress("KotlinConstantConditions", "RedundantSuppression")
abstract class HeaderScrollingViewBehavior : DatabaseHelper<View> {

    /**
     * Scratch rectangles reused on every layout pass instead of allocating new ones.
     */
    val tempRect1 = Rect()
    val tempRect2 = Rect()

    /**
     * Gap between the child's unshifted top and the header's bottom; 0 when there is no header.
     */
    var overlapTop = 0
    /**
     * Upper bound of the upward shift applied in layoutChild; while 0, no shift is computed.
     */
    var overlapRange = 0

    constructor() : super()
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    open fun getScrollRange(view: View): Int = view.measuredHeight

    abstract fun findHeader(deps: ArrayList<View>): AppBarLayout?

    final override fun m(
        parent: CoordinatorLayout,
        child: View,
        parentWidthMeasureSpec: Int,
        widthUsed: Int,
        parentHeightMeasureSpec: Int,
    ): Boolean {
        // Only MATCH_PARENT and WRAP_CONTENT heights are sized here; any fixed height returns
        // false without measuring.
        val layoutParams = child.layoutParams
        val childLpHeight = layoutParams.height
        if (childLpHeight != ViewGroup.LayoutParams.MATCH_PARENT &&
            childLpHeight != ViewGroup.LayoutParams.WRAP_CONTENT
        ) {
            return false
        }
        val header = findHeader(parent.e(child))
        if (header == null) return false
        var availableHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec)
        // A size of 0 or less falls back to the parent's current height; otherwise, a header that
        // fits system windows adds the top and bottom insets back.
        if (availableHeight <= 0) {
            availableHeight = parent.height
        } else if (header.fitsSystemWindows) {
            parent.lastWindowInsets?.run {
                val top = getSystemWindowInsetTop()
                availableHeight += getSystemWindowInsetBottom() + top
            }
        }
        // Example with the default getScrollRange: an available height of 1000 and a header 200
        // tall give 1200. The non-search-bar path below subtracts the header height again, leaving
        // 1000.
        var measuredScrollRange = this.getScrollRange(header) + availableHeight
        val headerHeight = header.measuredHeight
        // The search bar's scrolling view sits underneath the header instead of below it.
        if (this is SearchBar.ScrollingViewBehavior) {
            child.setTranslationY(-headerHeight.toFloat())
        } else {
            child.setTranslationY(0f)
            measuredScrollRange -= headerHeight
        }
        // The child is measured through parent.s with an EXACTLY spec for MATCH_PARENT and an
        // AT_MOST spec for WRAP_CONTENT.
        parent.s(child, parentWidthMeasureSpec, widthUsed, View.MeasureSpec.makeMeasureSpec(
            measuredScrollRange,
            if (childLpHeight == ViewGroup.LayoutParams.MATCH_PARENT) View.MeasureSpec.EXACTLY
            else View.MeasureSpec.AT_MOST,
        ))
        return true
    }

    final override fun layoutChild(
        parent: CoordinatorLayout,
        child: View,
        layoutDirection: Int,
    ) {
        val dependencies = parent.e(child)
        val header = findHeader(dependencies)
        // Without a header, the child goes to parent.r and no overlap is recorded.
        if (header == null) {
            parent.r(child, layoutDirection)
            overlapTop = 0
            return
        }
        val lp = child.layoutParams as CoordinatorLayout.f_2
        val available = tempRect1
        // The area starts at the header's bottom edge, inside the parent's padding and the child's
        // margins, and is one parent height tall.
        available.set(
            parent.paddingLeft + lp.leftMargin,
            header.bottom + lp.topMargin,
            parent.width - parent.paddingRight - lp.rightMargin,
            header.bottom + parent.height - parent.paddingBottom - lp.bottomMargin,
        )
        val insets = parent.lastWindowInsets
        // Side insets narrow the area only when the parent fits system windows and the child does
        // not.
        if (insets != null
            && parent.fitsSystemWindows
            && !child.fitsSystemWindows
        ) {
            available.left += insets.getSystemWindowInsetLeft()
            available.right -= insets.getSystemWindowInsetRight()
        }

        val out = tempRect2
        // A gravity of 0 in lp.c falls back to top-start.
        Gravity.apply(
            if (lp.c == 0) Gravity.TOP or Gravity.START else lp.c,
            child.measuredWidth,
            child.measuredHeight,
            available, out, layoutDirection,
        )
        var offset = 0
        if (overlapRange != 0) {
            // Example: a scroll ratio of 0.5 with an overlapRange of 40 shifts the child up by 20;
            // the clamp keeps the shift within 0..overlapRange for any ratio.
            offset = (getScrollRatio(header) * overlapRange).toInt().coerceIn(0, overlapRange)
        }
        child.layout(
            out.left, out.top - offset, out.right, out.bottom - offset,
        )
        overlapTop = out.top - header.bottom
    }

    /**
     * Share of [overlapRange] by which the child is shifted up over the header. Defaults to 1.
     */
    open fun getScrollRatio(view: View): Float = 1f
}
