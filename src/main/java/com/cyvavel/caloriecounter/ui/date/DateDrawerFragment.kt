/*
 * Gives date fragments their hosting activity, typed as FragmentNavigator.
 */
package com.cyvavel.caloriecounter.ui.date

import com.cyvavel.caloriecounter.ui.FragmentNavigator

abstract class DateDrawerFragment : DateFragment() {

    val drawerView: FragmentNavigator
        get() = (activity as FragmentNavigator)

}
