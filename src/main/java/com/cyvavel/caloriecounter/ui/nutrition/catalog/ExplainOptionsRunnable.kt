/*
 * Starts a smooth scroll to position 0 in the fragment's list. It does so only when the list is
 * showing the fragment's image adapter, has a layout manager, and sits in an activity that exists
 * and is not finishing. The scroll is a ScrollAction whose scroller is a SmoothScrollAction built
 * from the same layout manager and fragment.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog

import scroll.ScrollAction

class ExplainOptionsRunnable(private val fragment: FoodTypeFragment) : Runnable {
    override fun run() {
        val recyclerView = fragment.recyclerView
        val isCurrentAdapter = fragment.recyclerView.adapter == fragment.imageAdapter
        if (isCurrentAdapter) {
            val layoutManager = recyclerView.layoutManager
            if (layoutManager != null) {
                val context = fragment.activity
                // A missing or finishing activity ends the run quietly, so no scroll starts on a
                // screen that is being torn down.
                if (context != null && !context.isFinishing) {
                    val smoothScroller = SmoothScrollAction(layoutManager, fragment)
                    val action = ScrollAction(context, 1)
                    action.scroller = smoothScroller
                    action.position = 0

                    layoutManager.startSmoothScroll(action)
                }
            }
        }
    }
}
