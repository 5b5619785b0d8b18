/*
 * Maps drawer menu taps to navigation on the given FragmentNavigator: some items start an activity
 * with clear-top, others swap the shown fragment, and the feedback item opens a send intent. The
 * drawer is closed before any item is handled.
 */
package com.cyvavel.caloriecounter.ui

import android.content.Intent
import android.view.MenuItem
import com.google.android.material.navigation.NavigationView
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.ui.billing.BillingActivity
import com.cyvavel.caloriecounter.ui.date.calendar.CalendarFragment
import com.cyvavel.caloriecounter.ui.date.chart.WeightChartFragment
import com.cyvavel.caloriecounter.ui.date.diary.ConsumptionDiaryFragment
import com.cyvavel.caloriecounter.ui.date.home.HomeFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodCatalogActivity
import com.cyvavel.caloriecounter.ui.settings.UserPreferenceActivity
import com.cyvavel.caloriecounter.ui.social.SharedWithMeActivity

class DrawerNavigationListener(val drawer: FragmentNavigator) : NavigationView.OnNavigationItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        drawer.apply {
            // Closed even for ids not matched below, so every tap dismisses the drawer.
            closeDrawer()

            when (item.itemId) {
                R.id.nav_user -> startActivityClearTop(UserPreferenceActivity::class.java)
                R.id.nav_nutrition -> startActivityClearTop(FoodCatalogActivity::class.java)
                R.id.nav_home -> showFragment(HomeFragment())
                R.id.nav_chart -> showFragment(WeightChartFragment())
                R.id.nav_history -> showFragment(ConsumptionDiaryFragment())
                R.id.nav_calendar -> showFragment(CalendarFragment())
                R.id.nav_payment -> startActivityClearTop(BillingActivity::class.java)
                R.id.nav_shared -> startActivityClearTop(SharedWithMeActivity::class.java)
                R.id.nav_feedback -> {
                    // Send intent with a fixed recipient and subject already filled in for
                    // whichever mail app handles it.
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/email"
                    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Calorie Counter Feedback")
                    startActivity(intent)
                }
                else -> return false;
            }
            return true;
        }
    }

}
