package com.cyvavel.caloriecounter.ui.date.calendar

import recycler.PositionScroller

class ScrollToDayRunnable(private val fragment: CalendarFragment, private val position: Int) : Runnable {

    override fun run() {
        // requireContext() throws IllegalStateException if the fragment was detached before the
        // delay ended.
        val smoothScroller = PositionScroller(fragment.requireContext(), -1)
        smoothScroller.targetPosition = position
        val layoutManager = fragment.recyclerView.layoutManager
        layoutManager!!.startSmoothScroll(smoothScroller)
    }
}
