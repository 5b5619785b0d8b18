/*
 * Drives ExitFragmentActivity, the main screen, under Robolectric on a new database. Today is
 * selected in DateSelectionTracker, and the tutorial prompts are marked as seen so they do not
 * cover the views. Navigation goes through the drawer menu by item id. Screens inside the app are
 * checked by the fragment in fragment_container, and other screens by the next intent Robolectric
 * recorded. The remaining tests cover back handling and the back stack, the shared date header,
 * the water glasses, one tutorial prompt, and a meal shown on the home card and in the diary.
 */
package com.cyvavel.caloriecounter.ui.date.home

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.work.testing.WorkManagerTestInitHelper
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionType
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import com.cyvavel.caloriecounter.core.persistance.sql.AppDatabaseHelper
import com.cyvavel.caloriecounter.core.utils.TutorialPreferences
import com.cyvavel.caloriecounter.core.water.DrinkSize
import com.cyvavel.caloriecounter.ui.ExitFragmentActivity
import com.cyvavel.caloriecounter.ui.date.DateFragment
import com.cyvavel.caloriecounter.ui.date.calendar.CalendarFragment
import com.cyvavel.caloriecounter.ui.date.diary.ConsumptionDiaryAdapter
import com.cyvavel.caloriecounter.ui.date.diary.ConsumptionDiaryFragment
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
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import util.either.DateSelectionTracker
import waterintake.WaterIntake
import java.time.Duration

/** The main screen from the app's start activity: drawer, back, date header, water, diary. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val calorieApp get() = CalorieApplication.getInstance(app)
    /**
     * Fixed once per test instance, so every check compares against the same day.
     */
    private val today = DateTime.now()

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // The database helper is a process-wide singleton; each test starts on a fresh database.
        AppDatabaseHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        DateSelectionTracker.selectedDate = today
        // Marks these four tutorial flags as done, using the synchronous commit.
        // navigationTutorialShowsOnceItIsDue sets one of them back to false.
        listOf("isHomeUIExplained", "isHomeFabMainButtonExplained", "isHomeFabFoodButtonExplained",
            "isHistoryAdditionalOptionsExplained")
            .forEach { TutorialPreferences.getPreferences(app).edit().putBoolean(it, true).commit() }
    }

    @After
    fun tearDown() {
        FirebaseApp.getApps(app).forEach { it.delete() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The main screen; [recreated] rebuilds it from its saved state, as after a rotation. */
    private fun home(recreated: Boolean = false): ExitFragmentActivity =
        Robolectric.buildActivity(ExitFragmentActivity::class.java).setup().apply { if (recreated) recreate() }.get().also { idle() }

    private fun ExitFragmentActivity.pick(itemId: Int) {
        // Selects the item the same way a drawer tap would, then runs the fragment work that is
        // queued on the looper.
        navigationView.menu.performIdentifierAction(itemId, 0)
        idle()
    }

    private fun ExitFragmentActivity.shown(): Fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)!!

    @Test
    fun drawerItemsStartWhatTheyName() {
        val activity = home()
        assertTrue(activity.shown() is HomeFragment)
        activity.pick(R.id.nav_calendar)
        assertTrue(activity.shown() is CalendarFragment)
        activity.pick(R.id.nav_history)
        assertTrue(activity.shown() is ConsumptionDiaryFragment)
        activity.pick(R.id.nav_home)
        assertTrue(activity.shown() is HomeFragment)
        // Items that open another activity are checked by the class name of the next started
        // intent.
        val ui = "com.cyvavel.caloriecounter.ui."
        mapOf(R.id.nav_nutrition to "nutrition.catalog.FoodCatalogActivity", R.id.nav_payment to "billing.BillingActivity",
            R.id.nav_user to "settings.UserPreferenceActivity", R.id.nav_shared to "social.SharedWithMeActivity")
            .forEach { (item, screen) ->
                activity.pick(item)
                assertEquals(ui + screen, shadowOf(activity).nextStartedActivity.component!!.className)
            }
        activity.pick(R.id.nav_feedback)
        // Feedback starts a send intent rather than one of the app's own screens.
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun backClosesTheDrawerPopsToHomeAndNeedsTwoPressesToLeave() {
        val activity = home()
        activity.drawerLayout.openDrawer(activity.navigationView, false)
        // The first back press only closes the open drawer.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        // The drawer slides shut on screen; here it is settled at once.
        activity.drawerLayout.closeDrawer(activity.navigationView, false)
        activity.pick(R.id.nav_calendar)
        // From the calendar, back returns to home. There, the first press leaves the screen open
        // and only the second one finishes it.
        activity.onBackPressed()
        idle()
        assertTrue(activity.shown() is HomeFragment)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRecreatedMainScreenKeepsOneHomeEntrySoBackStillLeaves() {
        val activity = home(recreated = true)
        // A single home entry after recreation is what lets two presses finish the screen, just as
        // on a fresh start.
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
        activity.onBackPressed()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun dateHeaderStepsTheDayThatEveryDateScreenShares() {
        val activity = home()
        // Stepping back one day in the home header changes the shared tracker, and the diary then
        // opens on that same day.
        activity.shown().requireView().findViewById<View>(R.id.date_previous).performClick()
        assertEquals(today.minusDays(1).toLocalDate(), DateSelectionTracker.currentDate().toLocalDate())
        activity.pick(R.id.nav_history)
        val diary = activity.shown() as DateFragment
        assertEquals(today.minusDays(1).toLocalDate(), diary.selectedDate.toLocalDate())
        diary.requireView().findViewById<View>(R.id.date_next).performClick()
        assertEquals(today.toLocalDate(), DateSelectionTracker.currentDate().toLocalDate())
    }

    @Test
    fun premiumCardOpensTheSubscriptions() {
        val activity = home()
        activity.findViewById<View>(R.id.premium_ad).performClick()
        assertEquals("com.cyvavel.caloriecounter.ui.billing.BillingActivity", shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun fabMenuOpensTheFoodCatalog() {
        val activity = home()
        activity.findViewById<View>(R.id.fabMenuMainButton).performClick()
        activity.findViewById<View>(R.id.fabMenuFoodDatabaseButton).performClick()
        assertEquals("com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodCatalogActivity", shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun navigationTutorialShowsOnceItIsDue() {
        val prefs = TutorialPreferences.getPreferences(app)
        prefs.edit().putBoolean("isHomeUIExplained", false).commit()
        val activity = home()
        // Advances the looper's clock by 2 seconds so the prompt is on screen before the search
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        fun View.prompt(): View? =
            if (this is MaterialTapTargetPrompt.PromptView) this else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).prompt() } }
        // A touch at (1, 1) on the prompt has to end with the flag stored as true, which the
        // assert below checks.
        activity.window.decorView.prompt()!!.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(prefs.getBoolean("isHomeUIExplained", false))
    }

    @Test
    fun tappingGlassesLogsWaterForTheDay() {
        val activity = home()
        val glasses = activity.findViewById<ViewGroup>(R.id.water_container)
        // Tapping the first glass and then the second leaves the day's stored intake at 2.
        glasses.getChildAt(0).performClick()
        glasses.getChildAt(1).performClick()
        assertEquals(2, calorieApp.getWaterRepository().findIntakeForDay(today)!!.intake)
    }

    @Test
    fun aStoredIntakeAboveTheGridsTwentyFiveIsSavedAsTwentyFive() {
        // Glasses, while the grid starts out styled for bottles.
        calorieApp.getWaterRepository().saveIntake(WaterIntake(null, null, 30, DrinkSize.GLASS, today))
        home()
        // 30 is above the grid's 25 places, so just opening the screen writes the capped value of
        // 25 back to the repository.
        assertEquals(25, calorieApp.getWaterRepository().findIntakeForDay(today)!!.intake)
    }

    @Test
    fun homeCardAndDiaryShowTheDaysConsumptions() {
        // The shipped "Apple": 52 kcal per 100 g.
        val apple = calorieApp.getDatabaseHelper().getFoodRepository().loadFood("53635d95-09b8-527e-b9d4-dbbc3594c9c4")!!
        // 150 g of apple at 52 kcal per 100 g is 78 kcal, and both the card and the diary row show
        // that figure.
        calorieApp.getConsumptionRepository()
            .createConsumption(apple.toNewConsumption(ConsumptionType.LUNCH, Weight(150.0), today.toDate()))
        val activity = home()
        // The card's calories are Goal / Eaten / Remaining; its own Calories bar stays hidden.
        val card = (activity.shown() as HomeFragment).progressView
        assertEquals("78", card.eatenText.text.toString())
        assertEquals(View.GONE, card.calorieBar.visibility)
        activity.pick(R.id.nav_history)
        val list = activity.shown().requireView().findViewById<RecyclerView>(R.id.diary_recycler_view)
        // Measuring and laying out the RecyclerView by hand creates the view holders for positions
        // 0 and 1.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // Position 0 is the lunch meal header, and position 1 is the apple row under it.
        val meal = list.findViewHolderForAdapterPosition(0) as ConsumptionDiaryAdapter.TypeViewHolder
        assertEquals(app.getString(R.string.meal_lunch), meal.name.text.toString())
        val row = list.findViewHolderForAdapterPosition(1) as ConsumptionDiaryAdapter.ConsumptionViewHolder
        assertTrue(row.name.text.toString().startsWith("Apple"))
        assertEquals("78 kcal", row.calories.text.toString())
    }
}
