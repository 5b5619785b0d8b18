/*
 * Drives the settings activity under Robolectric through its root headers and the screens they
 * open, and checks what each screen stores, schedules or starts. setUp installs a synchronous
 * WorkManager and writes a fixed profile into the default preferences. start then writes the
 * first-run flag into the app's named preferences and builds UserPreferenceActivity, so a test has
 * to set any language or preference the activity reads before calling it. top idles the main
 * looper before it reads the fragment in the container. open taps a root header and returns the
 * new top screen, so a test pops the back stack to reach the root again. Background work is
 * awaited with waitFor, which polls and never fails by itself, so a timeout shows up in the
 * assertion that follows it.
 */
package com.cyvavel.caloriecounter.ui.settings

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.backend.BackendTestEnv
import com.cyvavel.caloriecounter.core.persistance.sql.AppDatabaseHelper
import com.cyvavel.caloriecounter.core.utils.language.Language
import com.cyvavel.caloriecounter.core.utils.language.LanguageSelector
import com.cyvavel.caloriecounter.ui.messaging.AppUsageReminderWorker
import com.cyvavel.caloriecounter.ui.messaging.AppUsageReminderWorker.ReminderType
import com.cyvavel.caloriecounter.ui.rate.SendFeedbackDialog
import com.cyvavel.caloriecounter.ui.settings.preference.ConsumptionReportPreferenceFragment
import com.cyvavel.caloriecounter.ui.settings.preference.ThemePreferenceFragment
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import java.security.Permission
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The settings reached from the drawer: UserPreferenceActivity, its headers and their screens. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    /**
     * The same application object is used in every test, since Robolectric makes a new one per
     * test and the fields are set up per instance.
     */
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so every use fetches the default preferences of the current application
     * again instead of keeping one instance.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * This named preferences file holds the flags the app reads directly: isFirstLoad,
     * latestOpenTime and forceDarkTheme.
     */
    private val flags get() = app.getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE)
    /**
     * Assigned only by start, so reading it before start throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: UserPreferenceActivity

    /** Each test gets a new application, but Firebase keeps its apps for the whole JVM. */
    @After
    fun deleteFirebaseApps() = FirebaseApp.getApps(app).forEach { it.delete() }

    /**
     * Runs before every test, so each activity is built over the same 70 kg / 170 cm profile.
     */
    @Before
    fun setUp() {
        // With a SynchronousExecutor, enqueue and cancel take effect before the call returns,
        // which lets the reminder assertions read WorkInfo right after a click.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // The profile as the first run leaves it: 30 years old, 70 kg, 170 cm, losing 0.25 kg a week.
        prefs.edit().putString("pref_profile_gender", "m")
            .putString("pref_profile_birth_date", DateTime.now().minusYears(30).minusDays(1).toString("yyyy.MM.dd"))
            .putString("pref_profile_current_weight", "70").putString("pref_profile_desired_weight", "65")
            .putString("pref_profile_height", "170").putString("pref_profile_activity_level", "0")
            .putString("pref_profile_tempo", "0").commit()
    }

    /**
     * The default true means a finished first run, so the activity opens on the root list of
     * headers.
     */
    private fun start(firstRunDone: Boolean = true) {
        // This is committed synchronously before the activity is built, because the activity reads
        // the flag while it is created.
        flags.edit().putBoolean("isFirstLoad", !firstRunDone).commit()
        // setup() takes the activity through create, start and resume, so the first screen is
        // already in the container.
        activity = Robolectric.buildActivity(UserPreferenceActivity::class.java).setup().get()
    }

    /**
     * Returns null when the container holds no fragment, for example after the whole back stack
     * has been popped.
     */
    private fun top(): Fragment? {
        // Fragment transactions are posted to the main looper, so without this idle the lookup
        // could still return the previous screen.
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentById(R.id.activity_container)
    }

    /** Taps the header [key] on the settings root and returns the screen it opened. */
    private fun open(key: String): Fragment {
        (top() as PreferenceGroupFragment).findPreference<Preference>(key)!!.performClick()
        // The !! fails the test if the click opened nothing in the container.
        return top()!!
    }

    /** Runs the main looper until [done] holds, for work done on background threads. */
    private fun waitFor(done: () -> Boolean) {
        // The deadline is 10 seconds of wall-clock time.
        val end = System.currentTimeMillis() + 10_000
        // Each pass sleeps 20 ms so background threads can progress, then runs what they posted to
        // the main looper; the loop ends silently at the deadline.
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            // Callbacks that background work posts back to the main thread only run when the
            // looper is idled here.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Casts to the type the caller asks for and throws if the key is missing, so a wrong key fails
     * at the lookup and not later.
     */
    private fun <T : Preference> PreferenceFragmentCompat.pref(key: String): T = findPreference(key)!!

    /**
     * Opens each header in turn and checks the class of the screen it shows, then checks that the
     * guide header starts a view intent.
     */
    @Test
    fun eachHeaderOpensItsScreen() {
        // The language is saved before start because the root decides from it whether to show the
        // guide header; with English the guide is absent (see the first-run test).
        LanguageSelector.saveLanguage(app, Language.BG)
        start()
        val root = top() as PreferenceGroupFragment
        // Robolectric's device has no Health Connect: the SDK reports it unavailable.
        assertNull(root.findPreference<Preference>("data_export"))
        // Each header key maps to the screen class it must open; a failure message gives the key.
        mapOf(
            "characteristics" to ProfilePreferenceFragment::class, "additional" to SettingsSummaryFragment::class,
            "language" to LanguagePreferenceFragment::class, "reminders" to RemindersPreferenceFragment::class,
            "theme" to ThemePreferenceFragment::class, "food_export" to ConsumptionReportPreferenceFragment::class,
        ).forEach { (key, screen) ->
            assertEquals(key, screen, open(key)::class)
            // Pops the screen just opened, so the next open finds the root on top again.
            activity.supportFragmentManager.popBackStackImmediate()
        }
        // The guide opens outside the app through an ACTION_VIEW intent, which Robolectric records
        // rather than launches.
        root.pref<Preference>("guide").performClick()
        // nextStartedActivity removes the recorded intent, so each intent can be read once.
        val guide = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, guide.action)
        assertEquals("https://app.example/guide.html", guide.dataString)
    }

    /**
     * Sends a bug report through the feedback dialog and checks that the upload carries the
     * message and the app's files.
     */
    @Test
    fun reportAProblemUploadsTheReportWithTheDiary() {
        // The upload needs the providers, a running backend and a signed-in account, and all three
        // are prepared before the activity exists.
        BackendTestEnv.startProviders()
        val backend = BackendTestEnv.startBackend()
        BackendTestEnv.signIn("Jane Doe")
        // The diary as the first start leaves it, in this test's data directory.
        AppDatabaseHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // The first getInstance after the reset creates the database in the current application's
        // directory.
        AppDatabaseHelper.getInstance(app)
        start()
        (top() as PreferenceGroupFragment).pref<Preference>("bug_report").performClick()
        // The dialog is shown through a fragment transaction, so the looper has to run before the
        // tag lookup can find it.
        shadowOf(Looper.getMainLooper()).idle()
        val report = activity.supportFragmentManager.findFragmentByTag("SendFeedbackDialog") as SendFeedbackDialog
        // This checks that the bug-report header opens the dialog with view_type 3 in its
        // arguments.
        assertEquals(3, report.requireArguments().getInt("view_type"))
        report.requireView().findViewById<TextView>(R.id.comments).text = "Sync stuck"
        report.requireView().findViewById<View>(R.id.send_button).performClick()

        // The send runs off the main thread, so the test polls the backend until it has received a
        // report.
        waitFor { backend.state.issueReports().isNotEmpty() }
        // The backend is stopped and the account signed out before the assertion, so a failed
        // assertion does not leave either in place for later tests.
        backend.stop()
        FirebaseAuth.getInstance().signOut()
        // The message and the file names are compared as one pair, so a single failure shows both:
        // the typed comment, plus applicationData.json and diary.db as entries.
        assertEquals("Sync stuck" to setOf("applicationData.json", "diary.db"), backend.state.issueReports().single().let { it.message to it.entries.keys })
    }

    /**
     * Checks that an unfinished first run opens straight on the profile, and that with English the
     * root has no guide header.
     */
    @Test
    fun firstRunShowsTheProfileFirstAndOtherLanguagesHaveNoGuide() {
        LanguageSelector.saveLanguage(app, Language.EN)
        // With isFirstLoad true, the activity puts the profile screen above the root.
        start(firstRunDone = false)
        assertTrue(top() is ProfilePreferenceFragment)
        // The flag is cleared before the pop, as a completed first run would leave it.
        flags.edit().putBoolean("isFirstLoad", false).commit()
        // Popping the profile returns to the root, which is then checked for the guide header.
        activity.supportFragmentManager.popBackStackImmediate()
        assertNull((top() as PreferenceGroupFragment).findPreference<Preference>("guide"))
    }

    /**
     * Checks the profile summaries, the range checks of the change listeners and how the tempo
     * list enables the desired weight.
     */
    @Test
    fun profileChecksRangesAndWritesSummaries() {
        start()
        val profile = open("characteristics") as ProfilePreferenceFragment
        // The stored string "170" is shown with one decimal and its unit.
        assertEquals("170.0 cm", profile.pref<Preference>("pref_profile_height").summary)
        assertEquals("70.0 kg", profile.pref<Preference>("pref_profile_current_weight").summary)
        val weight = profile.pref<Preference>("pref_profile_current_weight")
        // callChangeListener returns only the listener's verdict and stores nothing; 34.9 kg is
        // rejected and the rejection shows a toast.
        assertFalse(weight.callChangeListener("34.9"))
        assertEquals(app.getString(R.string.invalid_preference_value), ShadowToast.getTextOfLatestToast())
        // 200 kg is accepted, and 221 cm rejected while 125 cm accepted, which puts the limits
        // between these tested values.
        assertTrue(weight.callChangeListener("200"))
        assertFalse(profile.pref<Preference>("pref_profile_height").callChangeListener("221"))
        assertTrue(profile.pref<Preference>("pref_profile_height").callChangeListener("125"))
        // The birth date listener takes a Date object, and an age of 9 is refused.
        assertFalse(profile.pref<Preference>("pref_profile_birth_date").callChangeListener(DateTime.now().minusYears(9).toDate()))
        // "Maintain weight" needs no desired weight.
        val desired = profile.pref<Preference>("pref_profile_desired_weight")
        assertTrue(desired.isEnabled)
        // The value is set directly, not through callChangeListener; "4" is the tempo shown as
        // Maintain weight.
        profile.pref<ListPreference>("pref_profile_tempo").value = "4"
        // The preference is looked up again after the change instead of reusing desired.
        assertFalse(profile.pref<Preference>("pref_profile_desired_weight").isEnabled)
        assertEquals("Maintain weight", profile.pref<Preference>("pref_profile_tempo").summary)
    }

    /**
     * Checks that editing the current weight writes today's entry in the weight history and can
     * move the desired weight.
     */
    @Test
    fun aNewCurrentWeightIsTodaysEntryOfTheWeightHistory() {
        start()
        val profile = open("characteristics") as ProfilePreferenceFragment
        // Setting text on the EditTextPreference persists the value, which the screen turns into a
        // weight entry for today.
        profile.pref<EditTextPreference>("pref_profile_current_weight").text = "82"
        assertEquals(82f, CalorieApplication.getInstance(app).getWeightRepository().getWeightOnDay(DateTime.now()).get().weight)
        // Losing weight towards 65 kg: a current weight below it moves the goal 5 kg lower.
        profile.pref<EditTextPreference>("pref_profile_current_weight").text = "64"
        // The new goal is stored as a one-decimal string: 64 minus 5 gives "59.0".
        assertEquals("59.0", prefs.getString("pref_profile_desired_weight", null))
        // A second edit on the same day replaces today's entry, so getWeightOnDay returns 64, not
        // 82.
        assertEquals(64f, CalorieApplication.getInstance(app).getWeightRepository().getWeightOnDay(DateTime.now()).get().weight)
    }

    /**
     * Checks the goals derived from the profile, and that reopening the summary after a profile
     * change shows the new values.
     */
    @Test
    fun summaryShowsTheGoalsOfTheProfileAndRefreshesOnResume() {
        start()
        val summary = open("additional") as SettingsSummaryFragment
        // BMR 1618, x1.2 = 1942, less 250 for the goal; 20/50/30 % of it as protein, carbs, fat.
        assertEquals("1692 kcal per day", summary.pref<Preference>("pref_key_calories").summary)
        // 20 % of 1692 kcal is 338.4 kcal, and at 4 kcal per gram that is 84.6 g.
        assertEquals("84.6 g of protein per day", summary.pref<Preference>("pref_key_protein").summary)
        // 50 % of 1692 is 846 kcal, and 846 / 4 = 211.5, shown rounded as 212 g.
        assertEquals("212 g of carbohydrates per day", summary.pref<Preference>("pref_key_carbs").summary)
        // 30 % of 1692 is 507.6 kcal, and 507.6 / 9 = 56.4 g of fat.
        assertEquals("56.4 g of fat per day", summary.pref<Preference>("pref_key_fat").summary)
        assertEquals("Male: your ideal weight is about 66 kg", summary.pref<Preference>("pref_key_gender").summary)
        // With tempo "4" (maintain weight), the 250 kcal deficit goes away, leaving 1942.
        prefs.edit().putString("pref_profile_tempo", "4").commit()
        // Popping and reopening creates the summary again, so its values are read from the profile
        // as it is now.
        activity.supportFragmentManager.popBackStackImmediate()
        val again = open("additional") as SettingsSummaryFragment
        assertEquals("1942 kcal per day", again.pref<Preference>("pref_key_calories").summary)
    }

    /** System.exit ends the run; this stops it at the exit the screen calls. */
    private class ExitCalled : SecurityException()

    /**
     * Picks a language and checks that it is saved, applied to the configuration and shown, and
     * that the settings are restarted before the process exits.
     */
    @Test
    fun languageIsSavedAppliedAndSettingsRestarted() {
        /**
         * The test starts from English, so the summary before the change can be checked.
         */
        LanguageSelector.saveLanguage(app, Language.EN)
        start()
        val language = open("language") as LanguagePreferenceFragment
        assertEquals("English", language.preference.summary)
        /**
         * Every permission check is allowed except exit, so only the exit the screen calls is
         * turned into an ExitCalled exception.
         */
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
            override fun checkExit(status: Int) = throw ExitCalled()
        })
        try {
            // What the list dialog does with the picked entry.
            assertThrows(ExitCalled::class.java) {
                // The value is applied only if the listener accepts it, as the list dialog would
                // do; the exit can happen inside either step.
                if (language.preference.callChangeListener("mk")) language.preference.value = "mk"
            }
        } finally {
            // The security manager is removed in finally, so later tests and the JVM can exit
            // normally even if the assertion fails.
            System.setSecurityManager(null)
        }
        /**
         * The saved language, the locale of the application configuration and the summary are all
         * checked after the exit was stopped.
         */
        assertEquals(Language.MK, LanguageSelector.loadLanguage(app))
        assertEquals("mk", app.resources.configuration.locales[0].language)
        assertEquals("Македонски", language.preference.summary)
        /**
         * The restart intent was recorded before the exit, and it targets UserPreferenceActivity
         * itself.
         */
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(UserPreferenceActivity::class.java.name, restart.component!!.className)
    }

    /**
     * Each reminder type has its own unique work name; singleOrNull gives null when that name has
     * no work or has more than one.
     */
    private fun work(type: ReminderType): WorkInfo? =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork(AppUsageReminderWorker.workName(type)).get().singleOrNull()

    /**
     * Sets the breakfast time through the time dialog, checks the daily work it schedules, then
     * turns the reminders off and runs the app-usage worker twice.
     */
    @Test
    fun remindersAreScheduledAtTheChosenTimeAndFollowTheSwitch() {
        start()
        val reminders = open("reminders") as RemindersPreferenceFragment
        // Opening the screen alone requests a permission, identified here by its request code.
        assertEquals(194839, shadowOf(activity).lastRequestedPermission.requestCode)
        // The breakfast time starts at 08:00, the value shown before any change.
        val breakfast = reminders.pref<TimePreference>(app.getString(R.string.pref_key_reminder_breakfast))
        assertEquals("08:00", breakfast.summary)
        breakfast.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog is looked up by the tag the preference gives it, its class's simple name.
        val dialog = activity.supportFragmentManager.findFragmentByTag(TimePreferenceDialogFragment::class.simpleName) as TimePreferenceDialogFragment
        dialog.timePicker.hour = 7
        dialog.timePicker.minute = 5
        (dialog.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The time is stored as a zero-padded "HH:mm" string.
        assertEquals("07:05", prefs.getString(app.getString(R.string.pref_key_reminder_breakfast), null))
        val scheduled = work(ReminderType.BREAKFAST)!!
        assertEquals(WorkInfo.State.ENQUEUED, scheduled.state)
        // The next run is at 07:05 today, or tomorrow if that time has passed: at 09:00 the
        // expected delay is about 22 h 5 min.
        var next = DateTime.now().withTime(7, 5, 0, 0)
        if (!next.isAfterNow) next = next.plusDays(1)
        // The tolerance of 60 s absorbs the time between scheduling and this assertion.
        assertEquals((next.millis - System.currentTimeMillis()).toDouble(), scheduled.initialDelayMillis.toDouble(), 60_000.0)
        // The work repeats once a day.
        assertEquals(TimeUnit.DAYS.toMillis(1), scheduled.periodicityInfo!!.repeatIntervalMillis)

        // Off: the meal reminders stop and the app-usage reminder takes over.
        reminders.pref<SwitchPreferenceCompat>(app.getString(R.string.pref_reminder_notification_permission)).performClick()
        // Cancelled work keeps its WorkInfo under the unique name, so the state can still be read.
        assertEquals(WorkInfo.State.CANCELLED, work(ReminderType.BREAKFAST)!!.state)
        assertEquals(WorkInfo.State.ENQUEUED, work(ReminderType.APP_USAGE)!!.state)
        // The default true means the assertion passes only if false was actually stored.
        assertFalse(prefs.getBoolean(app.getString(R.string.pref_key_app_reminder), true))

        // When it is due, the worker posts the reminder on the "logFoodReminder" channel, unless
        // the app was opened within the last day.
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        // The current schedule time is kept so that the first run can be detected once it changes.
        val usage = work(ReminderType.APP_USAGE)!!
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Opened 2 hours ago is within a day, so this run must post nothing.
        flags.edit().putLong("latestOpenTime", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2)).commit()
        driver.setInitialDelayMet(usage.id)
        // The run is finished when the work's next schedule time moves.
        waitFor { work(ReminderType.APP_USAGE)!!.nextScheduleTimeMillis != usage.nextScheduleTimeMillis }
        assertTrue(notifications.allNotifications.isEmpty())
        // Opened 25 hours ago is more than a day, so the next period must post the reminder.
        flags.edit().putLong("latestOpenTime", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25)).commit()
        // After the first run, the next run needs the period delay, not the initial delay, to be
        // marked as met.
        driver.setPeriodDelayMet(usage.id)
        waitFor { notifications.allNotifications.isNotEmpty() }
        val posted = notifications.allNotifications.single()
        assertEquals("logFoodReminder", posted.channelId)
        assertEquals(app.getString(R.string.reminder_app_usage_title), shadowOf(posted).contentTitle)
    }

    /**
     * Toggles the dark theme switch twice and checks the global night mode and the stored flag
     * each time.
     */
    @Test
    fun darkThemeSwitchSetsNightModeAndTheValueTheStartReads() {
        start()
        val theme = open("theme") as ThemePreferenceFragment
        val switch = theme.pref<SwitchPreferenceCompat>(app.getString(R.string.pref_night_mode_key))
        switch.performClick()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The default -1 tells "not stored" apart from the stored 1 (dark) and 0 (light).
        assertEquals(1, flags.getInt("forceDarkTheme", -1))
        switch.performClick()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertEquals(0, flags.getInt("forceDarkTheme", -1))
    }
}
