/*
 * Robolectric tests that build the catalog, food display and custom-food editor activities, drive
 * them through their views and menu callbacks, and then check the repositories and tutorial
 * preferences they write. setUp gives each test a freshly created database helper, and the
 * assertions rely on its shipped foods such as Apple, Banana and Orange; tearDown removes
 * registered Firebase apps. Tests step the paused main looper themselves: idle runs only tasks
 * already due, while settle also advances the clock past delayed work. catalog must run before
 * openCategory, since a category cell can only be clicked once the grid has been laid out.
 */
package com.cyvavel.caloriecounter.ui.nutrition

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.work.testing.WorkManagerTestInitHelper
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionType
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import com.cyvavel.caloriecounter.core.persistance.sql.AppDatabaseHelper
import com.cyvavel.caloriecounter.core.utils.TutorialPreferences
import com.cyvavel.caloriecounter.ui.common.MaterialTextInputView
import com.cyvavel.caloriecounter.ui.nutrition.catalog.CategoryAdapter
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodAdapter
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodCatalogActivity
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodDisplayActivity
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodTypeFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.RecipeTypeFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.SpecificFoodTypeFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.common.SearchCatalogFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.custom.ConfirmDialogFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.custom.CustomFoodFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.custom.NewCustomFoodActivity
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.FoodDisplayFragment
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import java.time.Duration
import java.util.Date

/** The food catalog as the drawer opens it, a food's display page and the custom-food editor. */
@RunWith(RobolectricTestRunner::class)
class FoodCatalogTest {
    /**
     * The Robolectric application context, shared by every repository and preference lookup in the
     * test.
     */
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use calls getInstance again instead of keeping a value read when the test
     * instance was built, before setUp ran.
     */
    private val calorieApp get() = CalorieApplication.getInstance(app)

    @Before
    fun setUp() {
        // Installs the WorkManager test setup, so app code that enqueues work while the activities
        // start finds an initialized instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // The database helper is a process-wide singleton; each test starts on a fresh database.
        AppDatabaseHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        // Deletes every Firebase app registered for the context, so the next test starts with
        // none.
        FirebaseApp.getApps(app).forEach { it.delete() }
    }

    /**
     * Runs the tasks already due on the paused main looper; posts with a delay stay queued until
     * settle advances the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the delayed work (search, tutorials 250 to 700 ms later, their animations) run. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    /**
     * Builds the activity through setup, settles so its delayed tutorial work runs, and returns
     * the grid page; the cast throws if content_frame holds another fragment.
     */
    private fun catalog(): Pair<FoodCatalogActivity, FoodTypeFragment> {
        val activity = Robolectric.buildActivity(FoodCatalogActivity::class.java).setup().get()
        settle()
        return activity to activity.supportFragmentManager.findFragmentById(R.id.content_frame) as FoodTypeFragment
    }

    /** Taps the grid's cell titled [title]; the category page opens on top. */
    private fun FoodTypeFragment.openCategory(title: Int): SearchCatalogFragment {
        // Position of the cell whose label equals the localized title; a missing title gives -1,
        // and the !! below then throws.
        val position = (recyclerView.adapter as CategoryAdapter).items.indexOfFirst { it.label == app.getString(title) }
        // The grid has no size of its own here, so it is measured 1080 px wide with an unspecified
        // height (spec 0), which lets it bind every cell rather than only those that fit.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        recyclerView.layout(0, 0, 1080, recyclerView.measuredHeight)
        // findViewHolderForAdapterPosition returns null for a position that was not laid out,
        // hence the measure and layout above.
        recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        settle()
        // The category page is added to fragment_container of the grid's parent manager, not to
        // content_frame.
        return parentFragmentManager.findFragmentById(R.id.fragment_container) as SearchCatalogFragment
    }

    /** The tap-target prompt shown over the activity, if any. */
    private fun View.prompt(): View? =
        if (this is MaterialTapTargetPrompt.PromptView) this else (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.prompt() }

    @Test
    fun typingSearchesTheShippedFoodsAndFavouritesFilterThem() {
        val activity = Robolectric.buildActivity(FoodCatalogActivity::class.java).setup().get()
        idle()
        val page = activity.supportFragmentManager.findFragmentById(R.id.content_frame) as FoodTypeFragment
        assertTrue(page.recyclerView.adapter is CategoryAdapter)

        // A partial query: "banan" matches only Banana among the shipped foods, and the results
        // replace the category adapter with a FoodAdapter.
        page.searchView.editText.setText("banan")
        idle()
        val found = page.recyclerView.adapter as FoodAdapter
        assertEquals(listOf("Banana"), found.items.map { it.name })

        // Marked favourite (the row's check box), then the favourites filter on an empty search keeps only it.
        val banana = found.items.single()
        // Toggles the favourite through the row callback; the write finishes later, so the loop
        // below polls the repository.
        page.onCheckChanged(banana)
        val foods = calorieApp.getDatabaseHelper().getFoodRepository()
        // Up to 100 checks 20 ms apart, so at most 2 s; once the flag is stored, the remaining
        // iterations skip the sleep.
        repeat(100) { if (!foods.loadFood(banana.id)!!.isFavorite) Thread.sleep(20) }
        // The search box's clear button empties the search, which brings the category grid back.
        page.searchView.findViewById<View>(R.id.clear_button).performClick()
        idle()
        assertEquals("", page.searchView.editText.text.toString())
        assertTrue(page.recyclerView.adapter is CategoryAdapter)
        // The menu callback is called directly with a fake item carrying the favourites id, as a
        // toolbar tap would deliver it.
        page.onOptionsItemSelected(RoboMenuItem(R.id.miFavorites))
        idle()
        // Only the favourite remains, even though the search box is empty.
        assertEquals(listOf("Banana"), (page.recyclerView.adapter as FoodAdapter).items.map { it.name })
    }

    @Test
    fun confirmingAnAmountLogsTheFoodAndCloses() {
        // The shipped "Apple": 52 kcal per 100 g.
        val apple = calorieApp.getDatabaseHelper().getFoodRepository().loadFood("53635d95-09b8-527e-b9d4-dbbc3594c9c4")!!
        // The display page for the catalog entry, not for a logged consumption.
        val intent = FoodDisplayActivity.Router.createIntent(app, apple, 0)
        val activity = Robolectric.buildActivity(FoodDisplayActivity::class.java, intent).setup().get()
        idle()
        val page = activity.supportFragmentManager.findFragmentById(R.id.content_frame) as FoodDisplayFragment
        // 150 g of a 52 kcal per 100 g food comes to 78 kcal; only the logged weight is asserted.
        page.inputView.amountEditText.setText("150")
        page.inputView.confirmButton.performClick()
        idle()
        assertTrue(activity.isFinishing)
        // single() also fails on two entries, so confirming must log exactly once.
        val logged = calorieApp.getConsumptionRepository().getConsumptionsForFood(apple.id).single()
        assertEquals(150.0, logged.consumedFood.facts.weight.grams, 0.01)
    }

    @Test
    fun customFoodRefusesWrongInputWithItsMessages() {
        val intent = Intent(app, NewCustomFoodActivity::class.java).putExtra("isComposite", false)
        val activity = Robolectric.buildActivity(NewCustomFoodActivity::class.java, intent).setup().get()
        idle()
        val page = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as CustomFoodFragment
        val view = page.requireView()
        val calories = view.findViewById<MaterialTextInputView>(R.id.calories)
        val description = view.findViewById<MaterialTextInputView>(R.id.description)
        // 9500 is above the 9000 cap that the expected message names.
        calories.setText("9500")
        // The escaped pair forms one character outside the Basic Multilingual Plane, and the
        // description check rejects it.
        description.setText("sweet \uD83C\uDF6D")

        // Saved with the name left empty; all three fields report their error together rather than
        // stopping at the first.
        page.onOptionsItemSelected(RoboMenuItem(R.id.recipe_menu_save))
        // A refused save keeps the editor open.
        assertFalse(activity.isFinishing)
        assertEquals(app.getString(R.string.food_input_required), view.findViewById<MaterialTextInputView>(R.id.name).error?.toString())
        assertEquals(app.getString(R.string.food_input_max) + " 9000", calories.error?.toString())
        assertEquals(app.getString(R.string.food_input_invalid), description.error?.toString())
    }

    @Test
    fun aCategoryPageListsItsFoodsAndNarrowsThemAsYouType() {
        val (_, grid) = catalog()
        // The cast fails if the fruit cell opens another page type.
        val fruit = grid.openCategory(R.string.food_type_fruit) as SpecificFoodTypeFragment
        val listed = fruit.recyclerView.adapter as FoodAdapter
        // Sorted, since the adapter's order is not under test.
        assertEquals(listOf("Apple", "Banana", "Orange"), listed.items.map { it.name }.sorted())
        // The same adapter instance is read again below, so the search must update its items
        // rather than swap adapters.
        fruit.searchView.editText.setText("orange")
        // settle, not idle: the in-page search runs after a delay.
        settle()
        // Not the drinks' "Orange juice".
        assertEquals(listOf("Orange"), listed.items.map { it.name })
    }

    @Test
    fun firstTimeTutorialsShowOnceAndEmptyMyRecipesOffersTheRecipeEditor() {
        // Two logged meals and no recipes of one's own: the catalog points at "my recipes" once.
        val apple = calorieApp.getDatabaseHelper().getFoodRepository().loadFood("53635d95-09b8-527e-b9d4-dbbc3594c9c4")!!
        // Two lunch entries of 100 g each.
        repeat(2) { calorieApp.getConsumptionRepository().createConsumption(apple.toNewConsumption(ConsumptionType.LUNCH, Weight(100.0), Date())) }
        val prefs = TutorialPreferences.getPreferences(app)
        // One ACTION_DOWN at (1, 1); dispatched into the prompt view, it is what dismisses each
        // tutorial below.
        val tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0)
        val (activity, grid) = catalog()
        // On the first visit the page holds a subscription; the second visit below expects none
        // once both tutorials are recorded.
        assertNotNull(grid.subscription)
        activity.window.decorView.prompt()!!.dispatchTouchEvent(tap)
        settle()
        // The flag is written only after the prompt is dismissed and the delayed work has run.
        assertTrue(prefs.getBoolean("isFoodCategoryRecipesExplained", false))

        val recipes = grid.openCategory(R.string.nutrition_recipe) as RecipeTypeFragment
        // An empty recipe list shows the empty view with its background and keeps the title
        // visible.
        assertNotNull(recipes.emptyView.background)
        assertEquals(View.VISIBLE, recipes.titleView.visibility)
        // Then the add button is explained once.
        activity.window.decorView.prompt()!!.dispatchTouchEvent(tap)
        settle()
        assertTrue(prefs.getBoolean("isFoodRecipesAddButtonExplained", false))
        // Both tutorials are used up, so no prompt is left over the page.
        assertNull(activity.window.decorView.prompt())
        // Tapping miAddPhoto opens the confirm dialog; its confirm button starts the recipe
        // editor.
        activity.findViewById<View>(R.id.miAddPhoto).performClick()
        idle()
        val recipeOrFood = activity.supportFragmentManager.findFragmentByTag("ConfirmDialogFragment") as ConfirmDialogFragment
        recipeOrFood.requireDialog().findViewById<View>(R.id.confirm).performClick()
        // nextStartedActivity removes the intent from the shadow's queue, so each started activity
        // is read once.
        val editor = shadowOf(activity).nextStartedActivity
        assertEquals(NewCustomFoodActivity::class.java.name, editor.component!!.className)
        assertTrue(editor.getBooleanExtra("isComposite", false))

        // A second visit shows neither tutorial.
        val (again, gridAgain) = catalog()
        // The preferences written above carry over into this second activity, so no tutorial is
        // scheduled.
        assertNull(gridAgain.subscription)
        gridAgain.openCategory(R.string.nutrition_recipe)
        // Opening "my recipes" again shows no add-button prompt either.
        assertNull(again.window.decorView.prompt())
    }
}
