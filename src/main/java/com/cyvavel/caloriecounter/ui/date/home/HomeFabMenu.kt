/*
 * Drives an expandable floating action button menu. A click on the main button toggles it: show or
 * hide animations start on the buttons and the sub-buttons become clickable or not. Clicks on the
 * food database, weight chart and barcode buttons collapse the menu, then pass an action code to
 * the hosting fragment through listener. The expanded flag is the only shared state; it must be
 * set to a non-null value before any click or collapseMenu call, because both read it with !!.
 */
package com.cyvavel.caloriecounter.ui.date.home

import android.os.Handler
import android.view.View
import android.view.animation.Animation
import app.tasks2.CallbackAdapter
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.utils.TutorialPreferences
import com.cyvavel.caloriecounter.ui.account.AccountActivity
import com.cyvavel.caloriecounter.ui.barcode.BarcodeScanningActivity
import com.cyvavel.caloriecounter.ui.date.chart.WeightChartFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodCatalogActivity

class HomeFabMenu : View.OnClickListener {
    @JvmField var mainButton: FloatingActionButton? = null
    @JvmField var foodButton: FloatingActionButton? = null
    var recipesButton: FloatingActionButton? = null
    var fab: FloatingActionButton? = null

    /**
     * Starts as null, so the owner must assign true or false before the first click or collapse.
     */
    var expanded: Boolean? = null

    var mainShowAnimation: Animation? = null
    var mainHideAnimation: Animation? = null
    var subShowAnimation: Animation? = null
    var subHideAnimation: Animation? = null

    private fun setViewClickable(viewButton: View?, clickable: Boolean) {
        viewButton?.isClickable = clickable
    }

    private fun startViewAnimation(view: View?, animation: Animation?) {
        view?.startAnimation(animation)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.fabMenuMainButton -> run {
                // When collapsed, every button is animated, all three sub-buttons become
                // clickable, the flag flips and action 0 is sent. When already expanded, this
                // click only collapses and sends nothing.
                if (!expanded!!) {
                    startViewAnimation(mainButton, mainShowAnimation)
                    startViewAnimation(foodButton, subShowAnimation)
                    startViewAnimation(recipesButton, subShowAnimation)
                    fab?.setAnimation(subShowAnimation)
                    setViewClickable(foodButton, true)
                    setViewClickable(recipesButton, true)
                    setViewClickable(fab, true)
                    expanded = true
                    dispatchMenuAction(0)
                } else collapseMenu()
            }
            R.id.fabMenuFoodDatabaseButton -> {
                // Each sub-button collapses first, then dispatches: code 1 opens the catalog, 2
                // shows the weight chart, 3 opens the scanner or the account screen.
                collapseMenu()
                dispatchMenuAction(1)
            }
            R.id.fabMenuWeightChartButton -> {
                collapseMenu()
                dispatchMenuAction(2)
            }
            R.id.fabMenuScanBarcodeButton -> {
                collapseMenu()
                dispatchMenuAction(3)
            }
        }
    }

    /**
     * menuAction is one of 0 to 3 as sent by onClick; any other value matches no branch and does
     * nothing.
     */
    private fun dispatchMenuAction(menuAction: Int) {
        // With no listener, nothing happens. A listener that is not a CallbackAdapter targeting a
        // HomeFragment makes the casts throw.
        listener?.let {
            // the callback carries the hosting fragment
            val fragment = (it as CallbackAdapter).target as HomeFragment
            when (menuAction) {
                0 -> run {
                    val activity = fragment.activity!!
                    // The food-button tutorial is scheduled only once the main-button tutorial is
                    // no longer pending and the food flag is still unset. On a first run, with the
                    // main tutorial pending, nothing is scheduled.
                    if (!HomeTutorialPrefs.isMainButtonTutorialPending(activity) && !TutorialPreferences.getPreferences(activity).getBoolean("isHomeFabFoodButtonExplained", false)) {
                        // A Handler built with no arguments uses the calling thread's looper, so
                        // the runnable runs there after 500 ms.
                        val explainFoodRecordButtonAction = Handler()
                        val runnable = TutorialRunnable(activity, fragment.fab, 1)
                        explainFoodRecordButtonAction.postDelayed(runnable, 500L)
                    }
                }
                1 -> {
                    fragment.drawerView.openActivity(FoodCatalogActivity::class.java)
                }
                2 -> {
                    fragment.drawerView.showFragment(WeightChartFragment())
                }
                3 -> {
                    // Guests are sent to the account screen instead of the scanner.
                    if (fragment.model.userPreferences.getProfile().isLoggedIn) {
                        BarcodeScanningActivity.startScan(fragment.requireContext())
                    } else {
                        AccountActivity.AccountActivityLauncher.start(
                            fragment.requireContext()
                        )
                    }
                }
            }
        }
    }

    fun collapseMenu() {
        // Returns early when already collapsed, so repeated calls do not replay the hide
        // animations.
        if (!expanded!!) return
        startViewAnimation(mainButton, mainHideAnimation)
        startViewAnimation(foodButton, subHideAnimation)
        startViewAnimation(recipesButton, subHideAnimation)
        fab?.setAnimation(subHideAnimation)
        setViewClickable(foodButton, false)
        setViewClickable(recipesButton, false)
        setViewClickable(fab, false)
        expanded = false
    }

    /**
     * Must be a CallbackAdapter whose target is a HomeFragment for dispatchMenuAction to work.
     */
    var listener: FabMenuCallback? = null

    /**
     * Has no members; dispatchMenuAction casts it to CallbackAdapter.
     */
    interface FabMenuCallback
}
