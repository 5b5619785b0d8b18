/*
 * Hosts the fragment back stack under the drawer and needs two back presses at its root to close.
 * backPressCount is shared by onBackPressed, which raises it at the root, and onBackStackChanged,
 * which clears it once HomeFragment is on top. On creation it connects billing, then a background
 * coroutine refreshes purchases, logs a notification-driven open and schedules reminders, in that
 * order.
 */
package com.cyvavel.caloriecounter.ui

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.cyvavel.caloriecounter.AppContext
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.analytics.logAppOpenBecauseOfNotification
import com.cyvavel.caloriecounter.core.billing.PurchaseCoordinator
import com.cyvavel.caloriecounter.core.billing.google.HelperUtils
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import com.cyvavel.caloriecounter.ui.date.home.HomeFragment
import com.cyvavel.caloriecounter.ui.messaging.AppUsageReminderWorker
import com.cyvavel.caloriecounter.ui.messaging.AppUsageReminderWorker.ReminderType
import com.cyvavel.caloriecounter.ui.settings.TimePreference
import com.cyvavel.caloriecounter.ui.utils.FragmentUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.joda.time.LocalTime

class ExitFragmentActivity : DrawerActivity(), FragmentManager.OnBackStackChangedListener {
    /**
     * 0 means no exit warning has been shown yet; 1 means the toast was shown and the next root
     * press finishes the activity.
     */
    private var backPressCount = INITIAL_VALUE

    lateinit var purchaseCoordinator: PurchaseCoordinator

    private var fragmentManager: FragmentManager? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The manager is kept here because onStart, onBackStackChanged and onBackPressed read it
        // with "!!", so it must be set before any of them run.
        // A recreated activity keeps its restored HomeFragment entry.
        fragmentManager = supportFragmentManager
        if (savedInstanceState == null) FragmentUtils.showFragment(supportFragmentManager, HomeFragment())
        purchaseCoordinator =
            CalorieApplication.getInstance(this).getPurchaseCoordinator()
        purchaseCoordinator.billingClient.connect()
        // Because refreshPurchases catches its own exceptions, a billing failure still lets the
        // analytics log and the reminder scheduling run.
        AppContext.runGlobalCoroutine {
            refreshPurchases()
            logAppOpenBecauseOfNotification(FirebaseAnalytics.getInstance(this@ExitFragmentActivity),
                intent)
            setupReminders()
        }
    }

    /**
     * Builds a map of reminder types to times, then schedules one reminder for each entry.
     */
    private suspend fun Context.setupReminders() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val reminderTimes = hashMapOf<ReminderType, LocalTime>()

        // The switch counts as on when it has never been set.
        if (preferences.getBoolean(getString(R.string.pref_key_app_reminder), true)) {
            // Each type except APP_USAGE uses its stored time. When no time is stored, its default
            // is formatted with "H:m" and parsed back, so 08:05 is written as "8:5".
            ReminderType.values().filter { it != ReminderType.APP_USAGE }.forEach {
                val reminderKey = this.getString(it.preferenceKeyRes)
                reminderTimes[it] =
                    TimePreference.Time.TimeParser.parse(preferences.getString(reminderKey, it.getDefaultTime().toString("H:m"))!!).toLocalTime()
            }
        } else {
            // With reminders switched off, only APP_USAGE is scheduled, at its default time.
            reminderTimes[ReminderType.APP_USAGE] = ReminderType.APP_USAGE.getDefaultTime()
        }
        reminderTimes.forEach { (type, time) ->
            AppUsageReminderWorker.scheduleReminder(
                this@setupReminders,
                time,
                type
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // The listener is attached only while started, so back stack changes in the background
        // never reset backPressCount.
        fragmentManager!!.addOnBackStackChangedListener(this)
    }

    override fun onStop() {
        fragmentManager!!.removeOnBackStackChangedListener(this)
        super.onStop()
    }

    /**
     * Entries are named after the fragment class, so a top entry named like HomeFragment means the
     * user is back at home and the exit warning starts over.
     */
    override fun onBackStackChanged() {
        val fragmentName =
            fragmentManager!!.getBackStackEntryAt(fragmentManager!!.backStackEntryCount - 1).name
        val homeFragmentName =
            HomeFragment::class.java.name
        if (homeFragmentName == fragmentName) {
            backPressCount = 0
        }
    }

    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(navigationView)) {
            closeDrawer()
            return
        }
        val backStackEntryCount: Int = fragmentManager!!.backStackEntryCount
        // Example: with the stack [Home, Diary], a press pops to Home and onBackStackChanged
        // resets the count. The next press shows the toast and sets the count to 1, and the one
        // after that finishes.
        if (backStackEntryCount == 1 && backPressCount == 0) {
            ++backPressCount
            HelperUtils.showToast(this, R.string.AppNotClosedInfo)
            return
        }
        if (backStackEntryCount == 1 && backPressCount == 1) {
            finish()
            return
        }
        // Any press that pops clears the warning, so leaving a deeper screen always needs two
        // fresh presses at the root to exit.
        backPressCount = INITIAL_VALUE
        popFragmentWithoutInstanceState(fragmentManager!!)
    }

    /**
     * Runs on the IO dispatcher. If refreshInventories throws, listenForOfflineSubscriptions is
     * skipped and the error is only logged.
     */
    private suspend fun refreshPurchases() {
        withContext(Dispatchers.IO) {
            try {
                purchaseCoordinator.refreshInventories {}
                purchaseCoordinator.listenForOfflineSubscriptions()
            } catch (exeception: Exception) {
                Logger.error(
                    ExitFragmentActivity::class.java,
                    "There was an error while trying to refresh the clients inventory",
                    exeception
                )
            }
        }
    }

    /**
     * Walks the stack from the top down and stops at the first "_stop" entry or HomeFragment
     * entry; if neither exists, nothing is popped.
     */
    private fun popFragmentWithoutInstanceState(
        fragmentManager: FragmentManager
    ) {
        val fragmentBackStackCount: Int = fragmentManager.backStackEntryCount
        val classNameOfHomeFragment = HomeFragment::class.java.name
        for (fragmentBackStackIndex in fragmentBackStackCount - 1 downTo 0) {
            val backEntry: FragmentManager.BackStackEntry = fragmentManager.getBackStackEntryAt(
                fragmentBackStackIndex
            )
            val classNameOfFragmentAtBackStackIndex = backEntry.name
            // An entry marked with "_stop" is popped together with everything above it
            if (classNameOfFragmentAtBackStackIndex!!.endsWith("_stop")) {
                fragmentManager.popBackStack(
                    classNameOfFragmentAtBackStackIndex,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
                break
            }
            // Flag 0 pops only the entries above Home, so Home stays on top.
            if (classNameOfHomeFragment == classNameOfFragmentAtBackStackIndex) {
                fragmentManager.popBackStack(
                    classNameOfFragmentAtBackStackIndex,
                    0
                )
                break
            }
        }
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
