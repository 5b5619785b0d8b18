/*
 * Runs the manifest's application under Robolectric and drives MainActivity, first-run setup and
 * start-up loading through real activities. It checks the activity each one starts, two preference
 * files and WorkManager's unique work. Background work is observed by polling with waitFor, which
 * idles the main looper between checks. setUpWorkManager runs before each test and
 * deleteFirebaseApps after it, so the next test's application can create its Firebase apps again.
 */
package com.cyvavel.caloriecounter

import account.AccountInfo
import account.AccountTimestamps
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.cyvavel.caloriecounter.core.backend.BackendTestEnv
import com.cyvavel.caloriecounter.core.persistance.pref.user.PersistentAccountStorage
import com.cyvavel.caloriecounter.core.user.SocialAccountProvider
import com.cyvavel.caloriecounter.ui.firstload.FirstLoadActivity
import com.cyvavel.caloriecounter.ui.firstload.FirstLoadPagerActivity
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import org.joda.time.DateTime
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The app's start as Android runs it: the manifest's application, the launcher, first-run setup. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * These are getters, so each read goes through the current test's application; flags holds
     * app-state switches such as isFirstLoad, and profile holds the user's profile values.
     */
    private val flags get() = app.getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE)
    private val profile get() = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * setup() takes the activity through create, start, post-create, resume and visible. Without
     * an intent, the activity gets a plain explicit one.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().get()

    /**
     * nextStartedActivity removes the intent it returns, so repeated calls walk through the
     * started activities, and null means none is left.
     */
    private fun nextStarted(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

    /** Idles the main looper until [done] holds, for work the app hands to background threads. */
    private fun waitFor(done: () -> Boolean) {
        // After ten seconds the loop just returns, and the assertions that follow then fail with
        // their own message.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    /** On a device androidx.startup sets WorkManager up before the application starts. */
    @Before
    fun setUpWorkManager() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
    }

    /** Each test gets a new application, but Firebase keeps its apps for the whole JVM. */
    @After
    fun deleteFirebaseApps() {
        FirebaseApp.getApps(app).forEach { it.delete() }
    }

    @Test
    fun freshStartReachesFirstRunSetup() {
        assertTrue(app is AppContext)
        waitFor { FacebookSdk.isInitialized() && FirebaseApp.getApps(app).any { it.name == "foods-data" } }
        assertTrue(FacebookSdk.isInitialized())
        assertTrue(FirebaseApp.getApps(app).any { it.name == "foods-data" })
        val main = start(MainActivity::class.java)

        // A fresh install goes from MainActivity straight to FirstLoadActivity, and the
        // isFirstLoad flag, which defaults to true, is cleared.
        assertEquals(FirstLoadActivity::class.java.name, nextStarted(main))
        assertFalse(flags.getBoolean("isFirstLoad", true))
        // A default weight of 70 is written both as the profile string and as a weight entry for
        // today.
        assertEquals("70", profile.getString(app.getString(R.string.pref_profile_weight), null))
        assertEquals(70f, CalorieApplication.getInstance(app).getWeightRepository().getWeightOnDay(DateTime.now()).get().weight)
        // This is a lambda, so every call queries WorkManager again; the wait then checks that
        // exactly one work item exists under that name.
        val works = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("unauth-periodic-server-sync").get(5, TimeUnit.SECONDS) }
        waitFor { works().isNotEmpty() }
        assertEquals(1, works().size)
    }

    @Test
    fun setupCompletesStartsTheMainScreenAndIsNotAskedAgain() {
        start(MainActivity::class.java)
        val firstLoad = start(FirstLoadActivity::class.java)
        firstLoad.findViewById<View>(R.id.maintain_weight_button).performClick()
        assertEquals(FirstLoadPagerActivity::class.java.name, nextStarted(firstLoad))
        // Maintaining the weight makes the desired weight the current one.
        assertEquals("4", profile.getString("pref_profile_tempo", null))
        assertEquals(profile.getString("pref_profile_current_weight", null), profile.getString("pref_profile_desired_weight", null))

        // The pager has two pages. The first right-button click moves to page 1, and the second
        // ends setup, starts the exit activity and finishes the pager.
        val pager = start(FirstLoadPagerActivity::class.java)
        pager.findViewById<View>(R.id.right_button).performClick()
        assertEquals(1, pager.currentPage)
        pager.findViewById<View>(R.id.right_button).performClick()
        assertEquals(EXIT_ACTIVITY, nextStarted(pager))
        assertTrue(pager.isFinishing)

        // Once setup is done, a new MainActivity no longer offers first-run setup and goes to the
        // exit activity after its background work.
        val again = start(MainActivity::class.java)
        waitFor { shadowOf(again).peekNextStartedActivity() != null }
        assertEquals(EXIT_ACTIVITY, nextStarted(again))
    }

    @Test
    fun aStartWithPendingLoadingTasksRunsThem() {
        // Marking settings as configured on an install whose loading tasks never ran makes
        // MainActivity show only the loading text.
        flags.edit().putBoolean("areSettingsConfigured", true).commit()
        val main = start(MainActivity::class.java)
        assertEquals(listOf(app.getString(R.string.loading_data)), texts(main.findViewById(android.R.id.content)))

        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(EXIT_ACTIVITY, nextStarted(main))
        // Every loading task must be done, and ddbm48_performed must be set, by the time the exit
        // activity opens.
        assertTrue(main.loadingViewModel.loadingTasks.none { it.isPending })
        assertTrue(profile.getBoolean("ddbm48_performed", false))
        // With nothing left to load the next start goes straight to the main screen.
        assertEquals(EXIT_ACTIVITY, nextStarted(start(MainActivity::class.java)))
    }

    @Test
    fun aSignedInStartReachesTheMainScreenAndSchedulesTheAccountsSync() {
        // With a saved Google profile, the start must schedule both periodic-server-sync and
        // unauth-periodic-server-sync.
        BackendTestEnv.startProviders()
        PersistentAccountStorage(app).saveProfile(AccountInfo("uid-1", "Jane Doe", null, null, SocialAccountProvider.GOOGLE, AccountTimestamps(1L, 1L)))
        flags.edit().putBoolean("areSettingsConfigured", true).commit()
        val main = start(MainActivity::class.java)
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(EXIT_ACTIVITY, nextStarted(main))
        // The account's schedule, then Crashlytics gets its id, then the schedule every user has.
        val works = { name: String -> WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get(5, TimeUnit.SECONDS) }
        // The unauth work is scheduled last, so waiting for it means both names are enqueued
        // before they are counted.
        waitFor { works("unauth-periodic-server-sync").isNotEmpty() }
        assertEquals(1, works("periodic-server-sync").size)
        assertEquals(1, works("unauth-periodic-server-sync").size)
    }

    /**
     * Collects TextView texts depth-first in child order; other views contribute nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private companion object {
        /**
         * Compared by class name, which is the form nextStarted returns.
         */
        const val EXIT_ACTIVITY = "com.cyvavel.caloriecounter.ui.ExitFragmentActivity"
    }
}
