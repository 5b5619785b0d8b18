/*
 * Drives the weight chart, reached through the drawer of ExitFragmentActivity, and
 * AddWeightActivity, both working on the weight repository of a new database. Before each test the
 * profile's current weight is set to 80 kg and its goal to 70 kg. Each test sets
 * DateSelectionTracker.selectedDate itself, because both screens read that shared day. Weights are
 * saved either straight through the repository or through the add screen's input and save button.
 * The checks read the chart's data set, the stats texts, the input errors or the repository.
 */
package com.cyvavel.caloriecounter.ui.date.chart

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.work.testing.WorkManagerTestInitHelper
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.persistance.sql.AppDatabaseHelper
import com.cyvavel.caloriecounter.ui.ExitFragmentActivity
import com.google.android.material.navigation.NavigationView
import com.google.firebase.FirebaseApp
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import util.either.DateSelectionTracker

/** The weight chart (drawer item) and the add-weight screen it opens, on the app's weight repository. */
@RunWith(RobolectricTestRunner::class)
class WeightChartTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val calorieApp get() = CalorieApplication.getInstance(app)
    private val weights get() = calorieApp.getWeightRepository()

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // Resets the database singleton so that weights saved in one test do not show up in the
        // next.
        AppDatabaseHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        calorieApp.getProfileStore().setCurrentWeight(80f)
        calorieApp.getProfileStore().setDesiredWeight(70f)
    }

    @After
    fun tearDown() {
        FirebaseApp.getApps(app).forEach { it.delete() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openChart(): ExitFragmentActivity {
        val activity = Robolectric.buildActivity(ExitFragmentActivity::class.java).setup().get()
        // Chooses the chart item the same way a tap in the drawer would.
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_chart, 0)
        idle()
        return activity
    }

    private fun addWeightScreen(): AddWeightActivity =
        Robolectric.buildActivity(AddWeightActivity::class.java).setup().get().also { idle() }

    /**
     * Returns the input so that callers can read the error the save set on it.
     */
    private fun AddWeightActivity.save(text: String): EditText {
        val input = findViewById<EditText>(R.id.add_weight_input)
        input.setText(text)
        findViewById<View>(R.id.add_weight_save).performClick()
        return input
    }

    @Test
    fun chartShowsTheMonthOfTheHeaderAndTheSummary() {
        // Four weights spread over the months around the selected one; only the two inside the
        // selected month are charted.
        DateSelectionTracker.selectedDate = DateTime(2024, 3, 15, 12, 0)
        weights.saveWeight(85f, DateTime(2024, 2, 1, 8, 0))
        weights.saveWeight(82f, DateTime(2024, 3, 2, 8, 0))
        weights.saveWeight(81f, DateTime(2024, 3, 10, 8, 0))
        weights.saveWeight(78f, DateTime(2024, 4, 1, 8, 0))
        val activity = openChart()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<WeightChartFragment>().single()
        val chart = fragment.adapter.chartHolder.chart
        // An entry's x is its day of the month, so weights on days 2 and 10 become (2, 82) and
        // (10, 81).
        assertEquals(listOf(2f to 82f, 10f to 81f), chart.data.dataSets[0].entries.map { it.x to it.y })
        // The 70 kg goal is drawn as the limit line on the left axis.
        assertEquals(70f, chart.axisLeft.limitLines[0].limit)
        // Current comes from the profile (80), start is the earliest stored weight (85), and goal
        // comes from the profile (70).
        assertEquals("80.0 kg", activity.findViewById<TextView>(R.id.weight_stats_current).text.toString())
        assertEquals("85.0 kg", activity.findViewById<TextView>(R.id.weight_stats_start).text.toString())
        assertEquals("70.0 kg", activity.findViewById<TextView>(R.id.weight_stats_goal).text.toString())

        // Stepping the header to the next month leaves only the weight stored on day 1.
        activity.findViewById<View>(R.id.date_next).performClick()
        assertEquals(listOf(1f to 78f), chart.data.dataSets[0].entries.map { it.x to it.y })

        activity.findViewById<View>(R.id.add_weight).performClick()
        assertEquals(AddWeightActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun addedWeightIsStoredAndBecomesTheCurrentWeight() {
        DateSelectionTracker.selectedDate = DateTime.now()
        val screen = addWeightScreen()
        screen.save("75.5")
        // Saving writes both the day's weight and the profile's current weight, and then the
        // screen closes.
        assertEquals(75.5f, weights.getWeightOnDay(DateTime.now()).get().weight)
        assertEquals(75.5f, calorieApp.getProfileStore().profileData.currentWeight)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun emptyOutOfRangeAndFutureWeightsAreRefused() {
        DateSelectionTracker.selectedDate = DateTime.now()
        val screen = addWeightScreen()
        // An empty input and 201 kg are each refused with an error, 201 being above the 200 kg
        // limit named in the message, and nothing is stored.
        assertEquals("Enter your weight", screen.save("").error.toString())
        assertEquals("The weight must be between 35 and 200 kg", screen.save("201").error.toString())
        assertFalse(weights.getWeightOnDay(DateTime.now()).isPresent)

        // Moving the day past today disables save and shows the warning.
        screen.findViewById<View>(R.id.date_next).performClick()
        assertFalse(screen.findViewById<View>(R.id.add_weight_save).isEnabled)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.add_weight_warning).visibility)
    }

    @Test
    fun aDayKeepsOneWeight() {
        val yesterday = DateTime.now().minusDays(1)
        weights.saveWeight(82f, yesterday)
        DateSelectionTracker.selectedDate = yesterday
        val screen = addWeightScreen()
        val warning = screen.findViewById<TextView>(R.id.add_weight_warning)
        assertEquals(View.VISIBLE, warning.visibility)
        // When the day already has a weight, the warning names it before any save.
        assertTrue(warning.text.startsWith("82.0 kg is already stored"))
        screen.save("81")
        val day = yesterday.withTimeAtStartOfDay()
        // Saving 81 on that day replaces 82. The query spans the whole day, from its start to its
        // last millisecond, and finds a single value.
        assertEquals(listOf(81f), weights.getWeightsBetween(day, day.plusDays(1).minusMillis(1)).map { it.weight })
    }
}
