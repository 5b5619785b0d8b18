package com.cyvavel.caloriecounter.ui

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

/** The drawer host the date screens navigate through (DrawerActivity implements it). */
interface FragmentNavigator {
    fun showFragment(fragment: Fragment)
    fun startActivityClearTop(cls: Class<out Activity>)
    fun checkNavigationItem(itemId: Int)
    fun closeDrawer()
    fun startActivity(intent: Intent)
    fun openActivity(cls: Class<out Activity>) = startActivityClearTop(cls)
    fun launchActivity(cls: Class<out Activity>) = startActivityClearTop(cls)
}
