/*
 * Robolectric tests of the recipe editor and of the macro-ratio editor reached from the daily
 * details. Ingredients are added as a user would add them: the editor's add row starts the catalog
 * for a result, the test builds that catalog from the same intent, picks a food and amount there
 * and hands the catalog's result back to the editor. Each pickIngredient call therefore completes
 * one round trip before the next begins. Recipes are either built in memory by recipeOf and passed
 * in the editor's intent, or saved first and reloaded, and saves are checked through the
 * repository and the "my recipes" list. The ratio tests move the seek bars by key presses and
 * check what is written to the default shared preferences, which is refused for a free user and
 * for a ratio not totalling 100 %.
 */
package com.cyvavel.caloriecounter.ui.nutrition

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import android.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.testing.WorkManagerTestInitHelper
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.backend.BackendTestEnv
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.FoodName
import com.cyvavel.caloriecounter.core.macronutrition.facts.CompositeFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.WeightType
import com.cyvavel.caloriecounter.core.persistance.sql.AppDatabaseHelper
import com.cyvavel.caloriecounter.core.utils.language.Language
import com.cyvavel.caloriecounter.ui.billing.BillingActivity
import com.cyvavel.caloriecounter.ui.common.MaterialTextInputView
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodAdapter
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodCatalogActivity
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodDisplayActivity
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodTypeFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.RecipeTypeFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.custom.CompositeRecipeFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.custom.CookedWeightPickerDialog
import com.cyvavel.caloriecounter.ui.nutrition.catalog.custom.NewCustomFoodActivity
import com.cyvavel.caloriecounter.ui.nutrition.catalog.custom.WeightTypePickerDialog
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.ConsumableIngredientDisplay
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.FoodDisplayFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.IngredientChooseFragment
import com.cyvavel.caloriecounter.ui.nutrition.ratio.DailyDetailsActivity
import com.cyvavel.caloriecounter.ui.nutrition.ratio.edit.MacroNutritionRatioEditFragment
import com.cyvavel.caloriecounter.ui.nutrition.ratio.edit.StyledSeekBar
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.FirebaseApp
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import util.either.DateSelectionTracker
import java.util.UUID
import kotlin.math.abs

/** The recipe editor with ingredients picked through the catalog, and the macro-ratio editor of the daily details. */
@RunWith(RobolectricTestRunner::class)
class RecipeAndRatioTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val calorieApp get() = CalorieApplication.getInstance(app)
    /**
     * Getters, so each use looks the repository up after setUp has cleared the helper singleton,
     * not when the test instance is built.
     */
    private val foods get() = calorieApp.getDatabaseHelper().getFoodRepository()
    /**
     * The ratio editor stores its three percentages in the default shared preferences.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Keys ordered carbohydrates, proteins, fats, matching the order of the percentages asserted
     * below.
     */
    private val ratioKeys = listOf("carbohydrates", "proteins", "fats").map { "pref_macro_nutrition_ratio_$it" }

    /** The shipped "Apple" (52 kcal, 13.8 g carbs per 100 g), "Banana" (89 kcal per 100 g) and "Orange". */
    private val appleId = "53635d95-09b8-527e-b9d4-dbbc3594c9c4"
    private val bananaId = "be3328cc-c12b-5d9e-81f9-95db03fc8d8a"
    private val orangeId = "21c69318-3320-50df-8188-923f96864955"

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        AppDatabaseHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // The shared selected date is reset, so screens that read it start on today.
        DateSelectionTracker.selectedDate = DateTime.now()
    }

    @After
    fun tearDown() {
        FirebaseApp.getApps(app).forEach { it.delete() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun row(list: RecyclerView, position: Int) = BackendTestEnv.row(list, position)

    /** The recipe editor as "my recipes" (new) or the edit dialog ([recipe]) open it; [recreated] as after a rotation. */
    private fun recipeEditor(recipe: Food? = null, recreated: Boolean = false): Pair<NewCustomFoodActivity, CompositeRecipeFragment> {
        // isComposite true opens the recipe editor.
        val intent = Intent(app, NewCustomFoodActivity::class.java).putExtra("isComposite", true)
        // With a recipe in the "nutrition" extra the editor edits it; without one it starts empty.
        if (recipe != null) intent.putExtra("nutrition", recipe)
        // recreate runs after setup, so the fragment found below is the one restored from saved
        // state.
        val activity = Robolectric.buildActivity(NewCustomFoodActivity::class.java, intent).setup().apply { if (recreated) recreate() }.get()
        idle()
        // The cast fails if the fragment container holds another fragment.
        return activity to activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as CompositeRecipeFragment
    }

    private fun CompositeRecipeFragment.input(id: Int) = requireView().findViewById<MaterialTextInputView>(id)

    /**
     * Saves through the menu callback and runs the tasks it posts.
     */
    private fun CompositeRecipeFragment.save() {
        onOptionsItemSelected(RoboMenuItem(R.id.recipe_menu_save))
        idle()
    }

    /** Taps the add row, searches the catalog it opens, chooses [name] with [grams] and hands the result back. */
    private fun NewCustomFoodActivity.pickIngredient(page: CompositeRecipeFragment, name: String, grams: String) {
        // The ingredient list ends with the add row, so its last position is the one tapped.
        val list = page.requireView().findViewById<RecyclerView>(R.id.composite_ingredients_list)
        row(list, list.adapter!!.itemCount - 1).performClick()
        // Reads the intent the editor started for a result; the catalog below is built from it, so
        // it opens in ingredient-choosing mode.
        val request = shadowOf(this).nextStartedActivityForResult
        val catalog = Robolectric.buildActivity(FoodCatalogActivity::class.java, request.intent).setup().get()
        idle()
        val search = catalog.supportFragmentManager.findFragmentById(R.id.content_frame) as FoodTypeFragment
        search.searchView.editText.setText(name)
        idle()
        // first throws if no listed food has exactly this name, so a partial match is never
        // picked.
        search.onItemClick((search.recyclerView.adapter as FoodAdapter).items.first { it.name == name })
        idle()
        // In this mode, choosing a food opens the amount chooser in sub_container.
        val chooser = catalog.supportFragmentManager.findFragmentById(R.id.sub_container) as IngredientChooseFragment
        chooser.inputView.amountEditText.setText(grams)
        chooser.inputView.confirmButton.performClick()
        // Confirming finishes the catalog with its result.
        assertTrue(catalog.isFinishing)
        // The two activities were built separately, so the result is delivered by hand with the
        // catalog's result code and intent.
        shadowOf(this).receiveResult(request.intent, shadowOf(catalog).resultCode, shadowOf(catalog).resultIntent)
        idle()
    }

    /** Picks cooked weight, and in its picker takes one step off the ingredient [id] and sets it. */
    private fun CompositeRecipeFragment.cookOneStep(id: String) {
        // Tapping the weight type field opens the weight type picker in the child manager.
        input(R.id.weight_type_picker).editText.performClick()
        idle()
        val types = childFragmentManager.findFragmentByTag(WeightTypePickerDialog::class.java.simpleName) as WeightTypePickerDialog
        // The row is chosen by ordinal, so this relies on the picker listing WeightType in
        // declaration order.
        row(types.dialog!!.findViewById(R.id.recycler_view), WeightType.COOKED_WEIGHT.ordinal).performClick()
        idle()
        // Choosing cooked weight opens the cooked-weight picker directly.
        val cooked = childFragmentManager.findFragmentByTag(CookedWeightPickerDialog::class.java.simpleName) as CookedWeightPickerDialog
        val display = cooked.dialog!!.findViewById<ConsumableIngredientDisplay>(R.id.ingredient_display)
        // The ingredient's row is found by id, so the step reaches the intended ingredient
        // wherever it is listed.
        val ingredient = display.getIngredients().indexOfFirst { it.id == id }
        row(display.findViewById(R.id.CH_ingredients), ingredient).findViewById<View>(R.id.food_preview_button_minus).performClick()
        // btn_set applies the reduced weight to the editor.
        cooked.dialog!!.findViewById<View>(R.id.btn_set).performClick()
        idle()
    }

    private fun recipeOf(ingredients: List<Food>): Food {
        // One fresh random id fills both id slots, so repeated recipes never share an id.
        val id = UUID.randomUUID().toString()
        // Built in memory only; callers either save it or pass it in the editor's intent.
        return Food(id, id, Language.EN, null, 1, FoodName("Fruit bowl", null), false, true, false, CompositeFoodFacts(20, ingredients))
    }

    @Test
    fun aRecipeOfPickedIngredientsIsSavedAndListedWithTheirSummedNutrition() {
        val (activity, page) = recipeEditor()
        page.input(R.id.name).setText("Fruit bowl")
        // The category is typed in directly instead of picked.
        page.input(R.id.category).setText(app.getString(R.string.nutrition_recipe))
        // 150 g of Apple: 52 × 1.5 = 78 kcal.
        activity.pickIngredient(page, "Apple", "150")
        // One ingredient is not a recipe yet.
        page.save()
        // The refused save keeps the editor open and shows its error under the list.
        assertFalse(activity.isFinishing)
        assertEquals(app.getString(R.string.composite_recipe_no_ingr),
            page.requireView().findViewById<TextInputLayout>(R.id.composite_ingredients_error).error?.toString())

        // Banana at 100 g adds 89 kcal.
        activity.pickIngredient(page, "Banana", "100")
        assertEquals("167", page.input(R.id.calories).text) // 78 + 89 kcal
        assertEquals("250", page.input(R.id.weight_picker).text) // raw weight: the ingredients' grams
        // With two ingredients the save goes through and finishes the editor.
        page.save()
        assertTrue(activity.isFinishing)

        // for_recipe opens the catalog directly on the recipe list.
        val intent = Intent(app, FoodCatalogActivity::class.java).putExtra("for_recipe", true)
        val myRecipes = Robolectric.buildActivity(FoodCatalogActivity::class.java, intent).setup().get()
        idle()
        val list = myRecipes.supportFragmentManager.findFragmentById(R.id.content_frame) as RecipeTypeFragment
        // single(): the saved recipe is the only one listed.
        val listed = (list.recyclerView.adapter as FoodAdapter).items.single()
        assertEquals("Fruit bowl", listed.name)
        // Loaded through the page's view model, to read the stored ingredients.
        val recipe = list.getSearchViewModel().getFood(listed.id)
        // The ingredients keep the order in which they were picked.
        assertEquals(listOf(appleId, bananaId), recipe.facts.foods.map { it.id })
        assertEquals(167.0, recipe.facts.calories, 0.01)
        assertEquals(250.0, recipe.facts.weight.grams, 0.01)
    }

    @Test
    fun cookingKeepsTheRecipeNutritionAndAPortionScalesByTheCookedWeight() {
        // Apple scaled to 150 g and Banana at its loaded 100 g: 250 g raw weight and 167 kcal.
        val saved = recipeOf(listOf(foods.loadFood(appleId)!!.withWeightGrams<Food>(150.0)!!, foods.loadFood(bananaId)!!))
        // Saved first and then reloaded, so the editor receives the stored form.
        foods.save(saved)
        val (activity, page) = recipeEditor(foods.loadFood(saved.id)!!)
        // The apple loses 50 g (the default step) in cooking.
        page.cookOneStep(appleId)
        // 250 g raw minus the 50 g step leaves a cooked weight of 200 g.
        assertEquals("200", page.input(R.id.weight_picker).text)
        page.save()
        assertTrue(activity.isFinishing)

        val recipe = foods.loadFood(saved.id)!!
        // Cooking changes only the weight; the calories stay at 78 + 89 = 167.
        assertEquals(167.0, recipe.facts.calories, 0.01)
        assertEquals(200.0, recipe.facts.weight.grams, 0.01)
        // Half the cooked weight holds half the nutrition.
        val shown = Robolectric.buildActivity(FoodDisplayActivity::class.java, FoodDisplayActivity.Router.createIntent(app, recipe, 0)).setup().get()
        idle()
        val preview = shown.supportFragmentManager.findFragmentById(R.id.content_frame) as FoodDisplayFragment
        // 100 g of the 200 g cooked recipe.
        preview.inputView.amountEditText.setText("100")
        preview.inputView.confirmButton.performClick()
        idle()
        val logged = calorieApp.getConsumptionRepository().getConsumptionsForFood(recipe.id).single().consumedFood
        assertEquals(100.0, logged.facts.weight.grams, 0.01)
        // 167 × 100 / 200 = 83.5 kcal, scaled by the cooked weight; the raw 250 g would have given
        // 66.8 kcal.
        assertEquals(83.5, logged.facts.calories, 0.01)
    }

    @Test
    fun cookingARecipeThatIsAnIngredientTakesOffExactlyTheStep() {
        val bowl = recipeOf(listOf(appleId, bananaId, orangeId).map { foods.loadFood(it)!! }) // 3 x 100 g
        // The outer recipe (the 300 g bowl plus 100 g of banana, 400 g raw) is never saved; it
        // reaches the editor only through the intent.
        val (_, page) = recipeEditor(recipeOf(listOf(bowl, foods.loadFood(bananaId)!!)))
        // The step comes off the nested bowl as one ingredient rather than being spread over its
        // own ingredients: 300 − 50 = 250.
        page.cookOneStep(bowl.id)
        assertEquals("350", page.input(R.id.weight_picker).text) // the bowl cooked to 250 g, and the banana
    }

    @Test
    fun anEditedRecipeKeepsItsIngredientsOnceAfterRecreationAndATapOpensTheTappedOne() {
        // Three ingredients; the editor is opened and then recreated.
        val (activity, page) = recipeEditor(recipeOf(listOf(appleId, bananaId, orangeId).map { foods.loadFood(it)!! }), recreated = true)
        val list = page.requireView().findViewById<RecyclerView>(R.id.composite_ingredients_list)
        assertEquals(4, list.adapter!!.itemCount) // three ingredients and the add row
        // With the apple removed, the orange moves up into the last row.
        row(list, 0).findViewById<View>(R.id.secondary_icon).performClick()
        // Row 1 now holds the orange; tapping it starts the ingredient page for a result, with the
        // food in "nutrition".
        row(list, 1).performClick()
        // The started intent carries the orange, so the tap resolves the current item and not the
        // one that held the position before.
        assertEquals(orangeId, shadowOf(activity).nextStartedActivityForResult.intent.getParcelableExtra<Food>("nutrition")!!.id)
    }

    @Test
    fun aRecipeTakesAtMostTwentyFiveIngredients() {
        // 10 g each keeps the total small; only the count matters here.
        val apple = foods.loadFood(appleId)!!.withWeightGrams<Food>(10.0)!!
        // 26 copies of the same food, one over the limit.
        val (activity, page) = recipeEditor(recipeOf(List(26) { apple }))
        // The save is refused because of the 26th ingredient.
        page.save()
        assertFalse(activity.isFinishing)
        // The message is filled with the limit first, then the count.
        assertEquals(String.format(app.getString(R.string.too_many_food_composition), 25, 26),
            page.requireView().findViewById<TextInputLayout>(R.id.composite_ingredients_error).error?.toString())

        // The row's remove icon takes one out; 25 are saved.
        row(page.requireView().findViewById(R.id.composite_ingredients_list), 0).findViewById<View>(R.id.secondary_icon).performClick()
        // 25 remain, and the save goes through.
        page.save()
        assertTrue(activity.isFinishing)
    }

    /** The daily details as the home screen opens them, and the ratio editor behind their edit button. */
    private fun ratioEditor(): Pair<DailyDetailsActivity, MacroNutritionRatioEditFragment> {
        // Built without an intent, as the home screen opens it.
        val activity = Robolectric.buildActivity(DailyDetailsActivity::class.java).setup().get()
        idle()
        // The edit button replaces the details with the ratio editor in fragment_container.
        activity.findViewById<View>(R.id.total_nutrition_edit_btn).performClick()
        idle()
        return activity to activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as MacroNutritionRatioEditFragment
    }

    /** Moves the bar by [steps] key presses, as a user does (each press is one key increment, 5 %). */
    private fun StyledSeekBar.drag(steps: Int) {
        // StyledSeekBar wraps a plain SeekBar, and the key events go to that inner bar.
        val bar = findViewById<SeekBar>(R.id.progressBar)
        val key = if (steps < 0) KeyEvent.KEYCODE_DPAD_LEFT else KeyEvent.KEYCODE_DPAD_RIGHT
        // Sent straight to onKeyDown, bypassing focus; the bar reports each resulting progress
        // change to its listener as a user change.
        repeat(abs(steps)) { bar.onKeyDown(key, KeyEvent(KeyEvent.ACTION_DOWN, key)) }
    }

    private fun MacroNutritionRatioEditFragment.save() {
        // Saves by calling onMenuItemClick with a fake item carrying the save id.
        onMenuItemClick(RoboMenuItem(R.id.editRatioSaveNutritionRatio))
        idle()
    }

    @Test
    fun theEditedTargetAndRatioAreSavedOnlyForPremium() {
        val (activity, editor) = ratioEditor()
        // The calorie target before editing; the increment raises it by one.
        val target = editor.calories.progress
        editor.requireView().findViewById<View>(R.id.increment).performClick()
        // Carbs down two steps (−10 %) and fats up two (+10 %), so the total stays at 100 %.
        editor.carbohydrates.drag(-2)
        editor.fats.drag(2)
        // energyRatio shows the sum of the three percentages.
        assertEquals("100%", editor.energyRatio.text.toString())

        // A free user's save starts BillingActivity and writes nothing.
        editor.save()
        assertEquals(BillingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(ratioKeys.any { prefs.contains(it) })

        // The same editor, saved again once premium is set.
        calorieApp.getProfileStore().setPremium(true)
        editor.save()
        // Carbs 50 − 10 = 40 %, proteins unchanged at 20 %, fats 30 + 10 = 40 %.
        assertEquals(listOf(40, 20, 40), ratioKeys.map { prefs.getInt(it, 0) })
        // The incremented target is stored as the custom calorie goal.
        assertEquals(target + 1, calorieApp.getDataStore().customCalories().current())
        // Back on the daily details, the goals follow the new ratio.
        val details = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView()
        // The editor is gone, and fragment_container again holds the daily details, which show the
        // new carbs goal.
        assertEquals("40 %", details.findViewById<TextView>(R.id.goal_nutrition_carbs_text).text.toString())
    }

    @Test
    fun aRatioNotTotallingHundredIsRefused() {
        val (activity, editor) = ratioEditor()
        // Premium is set before editing, so only the total can refuse the save.
        calorieApp.getProfileStore().setPremium(true)
        // One step up from the saved defaults gives 105 %.
        editor.carbohydrates.drag(1)
        assertEquals("105%", editor.energyRatio.text.toString())
        editor.save()
        // The refusal appears as a toast.
        assertEquals(app.getString(R.string.nutrition_ratio_edit_invalid_ratio), ShadowToast.getTextOfLatestToast())
        assertFalse(ratioKeys.any { prefs.contains(it) })
        // The editor stays on screen after a refused save.
        assertSame(editor, activity.supportFragmentManager.findFragmentById(R.id.fragment_container))
    }
}
