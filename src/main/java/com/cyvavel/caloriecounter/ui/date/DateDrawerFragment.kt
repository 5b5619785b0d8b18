package com.cyvavel.caloriecounter.ui.date

import com.cyvavel.caloriecounter.ui.DrawerView

abstract class DateDrawerFragment : DateFragment() {

    /**
     * Throws if the fragment is detached or its activity is not a DrawerView.
     */
    public fun getDrawerView(): DrawerView {
        return (activity as DrawerView)
    }

}
