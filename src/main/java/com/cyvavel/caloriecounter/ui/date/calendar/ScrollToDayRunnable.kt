/*
 * Smooth-scrolls the calendar list to one row index when run from a Handler; requireContext throws
 * if the fragment is no longer attached.
 */
package com.cyvavel.caloriecounter.ui.date.calendar

import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.PickerSmoothScroller

class ScrollToDayRunnable(private val fragment: CalendarFragment, private val position: Int) : Runnable {

    override fun run() {
        val smoothScroller = PickerSmoothScroller(fragment.requireContext())
        smoothScroller.targetPosition = position
        val layoutManager = fragment.recyclerView.layoutManager
        layoutManager!!.startSmoothScroll(smoothScroller)
    }
}
