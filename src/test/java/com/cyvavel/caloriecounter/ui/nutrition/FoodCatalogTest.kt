package com.cyvavel.caloriecounter.ui.nutrition

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.work.testing.WorkManagerTestInitHelper
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.persistance.sql.AppDatabaseHelper
import com.cyvavel.caloriecounter.ui.common.MaterialTextInputView
import com.cyvavel.caloriecounter.ui.nutrition.catalog.CategoryAdapter
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodAdapter
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodCatalogActivity
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodDisplayActivity
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodTypeFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.custom.CustomFoodFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.custom.NewCustomFoodActivity
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.FoodDisplayFragment
import com.google.firebase.FirebaseApp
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
import org.robolectric.fakes.RoboMenuItem

/** The food catalog as the drawer opens it, a food's display page and the custom-food editor. */
@RunWith(RobolectricTestRunner::class)
class FoodCatalogTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val calorieApp get() = CalorieApplication.getInstance(app)

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // The database helper is a process-wide singleton; each test starts on a fresh database.
        AppDatabaseHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        FirebaseApp.getApps(app).forEach { it.delete() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun typingSearchesTheShippedFoodsAndFavouritesFilterThem() {
        val activity = Robolectric.buildActivity(FoodCatalogActivity::class.java).setup().get()
        idle()
        val page = activity.supportFragmentManager.findFragmentById(R.id.content_frame) as FoodTypeFragment
        assertTrue(page.recyclerView.adapter is CategoryAdapter)

        page.searchView.editText.setText("banan")
        idle()
        val found = page.recyclerView.adapter as FoodAdapter
        assertEquals(listOf("Banana"), found.items.map { it.name })

        // Marked favourite (the row's check box), then the favourites filter on an empty search keeps only it.
        val banana = found.items.single()
        page.onCheckChanged(banana)
        val foods = calorieApp.getDatabaseHelper().getFoodRepository()
        repeat(100) { if (!foods.loadFood(banana.id)!!.isFavorite) Thread.sleep(20) }
        page.searchView.editText.setText("")
        idle()
        assertTrue(page.recyclerView.adapter is CategoryAdapter)
        page.onOptionsItemSelected(RoboMenuItem(R.id.miFavorites))
        idle()
        assertEquals(listOf("Banana"), (page.recyclerView.adapter as FoodAdapter).items.map { it.name })
    }

    @Test
    fun confirmingAnAmountLogsTheFoodAndCloses() {
        // The shipped "Apple": 52 kcal per 100 g.
        val apple = calorieApp.getDatabaseHelper().getFoodRepository().loadFood("53635d95-09b8-527e-b9d4-dbbc3594c9c4")!!
        val intent = FoodDisplayActivity.Router.createIntent(app, apple, 0)
        val activity = Robolectric.buildActivity(FoodDisplayActivity::class.java, intent).setup().get()
        idle()
        val page = activity.supportFragmentManager.findFragmentById(R.id.content_frame) as FoodDisplayFragment
        page.inputView.amountEditText.setText("150")
        page.inputView.confirmButton.performClick()
        idle()
        assertTrue(activity.isFinishing)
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
        calories.setText("9500")
        description.setText("sweet \uD83C\uDF6D")

        page.onOptionsItemSelected(RoboMenuItem(R.id.recipe_menu_save))
        assertFalse(activity.isFinishing)
        assertEquals(app.getString(R.string.food_input_required), view.findViewById<MaterialTextInputView>(R.id.name).error?.toString())
        assertEquals(app.getString(R.string.food_input_max) + " 9000", calories.error?.toString())
        assertEquals(app.getString(R.string.food_input_invalid), description.error?.toString())
    }
}
