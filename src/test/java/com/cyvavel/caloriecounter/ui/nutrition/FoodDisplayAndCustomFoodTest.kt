/*
 * Robolectric tests of the food display page, opened on a logged consumption or on a catalog food,
 * and of the plain custom-food editor from creation through editing to deletion. Each test follows
 * the app's own path: a dialog is opened by tapping its field, found by fragment tag and answered
 * through its rows or buttons, and the resulting state is read back from the food and consumption
 * repositories. setUp resets the database helper singleton and the shared selected date, so each
 * test starts on today with only the shipped foods. The display and customFoodEditor helpers build
 * an activity from a given intent, run the due main-looper tasks and return its content fragment.
 */
package com.cyvavel.caloriecounter.ui.nutrition

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.work.testing.WorkManagerTestInitHelper
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.backend.BackendTestEnv
import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionType
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import com.cyvavel.caloriecounter.core.persistance.sql.AppDatabaseHelper
import com.cyvavel.caloriecounter.ui.billing.BillingActivity
import com.cyvavel.caloriecounter.ui.common.MaterialTextInputView
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodAdapter
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodCatalogActivity
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodDisplayActivity
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodTypeFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.custom.CustomFoodFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.custom.FoodTypePickerDialog
import com.cyvavel.caloriecounter.ui.nutrition.catalog.custom.NewCustomFoodActivity
import com.cyvavel.caloriecounter.ui.nutrition.catalog.custom.TextImageAdapter
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.ConsumptionTypePickerDialog
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.FoodDisplayFragment
import com.google.firebase.FirebaseApp
import org.joda.time.DateTime
import org.joda.time.LocalDate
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import util.either.DateSelectionTracker
import java.util.Date
import java.util.Locale

/** A logged consumption edited and deleted on the food display, its nutrition panels, and the custom-food editor. */
@RunWith(RobolectricTestRunner::class)
class FoodDisplayAndCustomFoodTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val calorieApp get() = CalorieApplication.getInstance(app)
    /**
     * Getters, so each use looks the repository up after setUp has cleared the helper singleton;
     * stored values would be read when the test instance is built, before setUp.
     */
    private val foods get() = calorieApp.getDatabaseHelper().getFoodRepository()
    private val consumptions get() = calorieApp.getConsumptionRepository()

    /** The shipped "Apple": 52 kcal and 10.4 g sugar per 100 g. */
    private val appleId = "53635d95-09b8-527e-b9d4-dbbc3594c9c4"

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        AppDatabaseHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // DateSelectionTracker keeps the selected date in shared static state that earlier tests
        // may have moved; screens that read it see today.
        DateSelectionTracker.selectedDate = DateTime.now()
    }

    @After
    fun tearDown() = FirebaseApp.getApps(app).forEach { it.delete() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Delegates to the shared helper, so all the test classes reach list rows the same way.
     */
    private fun row(list: RecyclerView, position: Int) = BackendTestEnv.row(list, position)
    private fun display(intent: Intent): Pair<FoodDisplayActivity, FoodDisplayFragment> {
        val activity = Robolectric.buildActivity(FoodDisplayActivity::class.java, intent).setup().get()
        idle()
        // The cast fails if content_frame holds another fragment.
        return activity to activity.supportFragmentManager.findFragmentById(R.id.content_frame) as FoodDisplayFragment
    }
    /**
     * Clicks the positive button of the most recently shown dialog; the cast fails if that dialog
     * is not an androidx AlertDialog.
     */
    private fun confirmLatestDialog() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun aLoggedConsumptionIsEditedInAmountDateAndMealThenDeleted() {
        // Joda dates, compared below against the saved consumption's date.
        val (today, yesterday) = LocalDate.now().let { it to it.minusDays(1) }
        // Today's 150 g lunch of Apple.
        val logged = consumptions.createConsumption(foods.loadFood(appleId)!!.toNewConsumption(ConsumptionType.LUNCH, Weight(150.0), Date()))
        // As a tap on the diary row opens it.
        val (activity, page) = display(FoodDisplayActivity.Router.createIntent(app, logged, 1))
        // The page holds the changes until confirm writes them.
        page.inputView.amountEditText.setText("200")
        // The meal icon opens the type picker, found by its class's simple name used as the tag.
        page.inputView.typeIcon.performClick()
        idle()
        val types = activity.supportFragmentManager.findFragmentByTag(ConsumptionTypePickerDialog::class.java.simpleName) as ConsumptionTypePickerDialog
        // The row is chosen by enum ordinal, so this relies on the picker listing the types in
        // ConsumptionType's declaration order.
        row(types.dialog!!.findViewById(R.id.DCTP_picker), ConsumptionType.DINNER.ordinal).performClick()
        page.inputView.dateInput.performClick()
        idle()
        val picker = (activity.supportFragmentManager.findFragmentByTag("datePickDialog") as DialogFragment).dialog as DatePickerDialog
        // Joda months run 1 to 12 and DatePickerDialog months run 0 to 11, hence the minus one.
        picker.updateDate(yesterday.year, yesterday.monthOfYear - 1, yesterday.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // One confirm writes the amount, meal and date together and closes the page.
        page.inputView.confirmButton.performClick()
        idle()
        assertTrue(activity.isFinishing)

        // single() proves the edit updated the entry rather than adding a second one; the matching
        // internalId below confirms it.
        val edited = consumptions.getConsumptionsForFood(appleId).single()
        assertEquals(listOf(logged.internalId, ConsumptionType.DINNER, 200.0, yesterday),
            listOf(edited.internalId, edited.consumptionType, edited.consumedFood.facts.weight.grams, LocalDate(edited.date)))
        // The day home shows: the food moved from today to yesterday, with its new amount.
        assertTrue(consumptions.getDailyNutrients(today.toDateTimeAtStartOfDay()).consumptions.isEmpty())
        // 200 g at 52 kcal per 100 g gives 104 kcal, now on yesterday.
        assertEquals(104.0, consumptions.getDailyNutrients(yesterday.toDateTimeAtStartOfDay()).consumptions.single().facts.calories, 0.01)

        // The delete item asks first; confirming removes it and closes the page.
        val (again, _) = display(FoodDisplayActivity.Router.createIntent(app, edited, 1))
        // Invokes the toolbar item as a tap would.
        again.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_food_delete, 0)
        idle()
        // Still present: the delete waits for the confirmation dialog.
        assertEquals(1, consumptions.getConsumptionsForFood(appleId).size)
        confirmLatestDialog()
        assertTrue(again.isFinishing)
        assertTrue(consumptions.getConsumptionsForFood(appleId).isEmpty())
    }

    @Test
    fun microDetailsAreLockedForFreeUsersAndOpenForPremium() {
        val (activity, page) = display(FoodDisplayActivity.Router.createIntent(app, foods.loadFood(appleId)!!, 0))
        // The value text of the sugar row, one of the detail panels.
        val sugar = activity.findViewById<View>(R.id.sugar).findViewById<TextView>(R.id.itemValue)
        // For a free user the value shows the food_pro text instead of a number.
        assertEquals(app.getString(R.string.food_pro), sugar.text.toString())
        sugar.performClick()
        // Tapping the locked value starts BillingActivity.
        assertEquals(BillingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        calorieApp.getProfileStore().setPremium(true)
        // Changing the amount after the premium flag is set makes the panels redraw with real
        // values.
        page.inputView.amountEditText.setText("150")
        idle()
        // 150 g at 10.4 g sugar per 100 g is 15.6 g, formatted with the default locale, so the
        // decimal separator matches the page's.
        assertEquals(String.format(Locale.getDefault(), "%.1f %s", 15.6, app.getString(R.string.unit_g)), sugar.text.toString())
        // 52 kcal × 1.5 = 78; the ticker text starts with the number, followed by a space.
        assertTrue(activity.findViewById<com.robinhood.ticker.TickerView>(R.id.energy).text.startsWith("78 "))
    }

    private fun customFoodEditor(intent: Intent): Pair<NewCustomFoodActivity, CustomFoodFragment> {
        val activity = Robolectric.buildActivity(NewCustomFoodActivity::class.java, intent).setup().get()
        idle()
        return activity to activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as CustomFoodFragment
    }
    /**
     * Shorthand for one of the editor's labelled input fields.
     */
    private fun CustomFoodFragment.input(id: Int) = requireView().findViewById<MaterialTextInputView>(id)

    @Test
    fun aCustomFoodIsCreatedEditedWithItsConsumptionsAndDeleted() {
        // isComposite false opens the plain food editor rather than the recipe editor.
        val (activity, page) = customFoodEditor(Intent(app, NewCustomFoodActivity::class.java).putExtra("isComposite", false))
        page.input(R.id.name).setText("Granola bar")
        // Tapping the category's edit text opens the type picker in the fragment's own child
        // manager.
        page.input(R.id.category).editText.performClick()
        idle()
        val types = page.childFragmentManager.findFragmentByTag(FoodTypePickerDialog::class.java.simpleName) as FoodTypePickerDialog
        val list = types.dialog!!.findViewById<RecyclerView>(R.id.recycler)
        // The row is found by its localized label, so the test does not depend on the list's
        // order.
        val snacks = (list.adapter as TextImageAdapter).items.indexOfFirst { it.name == app.getString(R.string.food_type_snacks) }
        row(list, snacks).performClick()
        idle()
        assertEquals(app.getString(R.string.food_type_snacks), page.input(R.id.category).text)
        // Nutrition for the 100 g entered in the grams field.
        mapOf(R.id.calories to "400", R.id.carbohydrates to "60", R.id.proteins to "10", R.id.fats to "15", R.id.grams to "100")
            .forEach { (id, value) -> page.input(id).setText(value) }
        // The menu callback is called directly with the save id.
        page.onOptionsItemSelected(RoboMenuItem(R.id.recipe_menu_save))
        idle()
        assertTrue(activity.isFinishing)

        // It is found in the catalog; a long press offers to edit it.
        val catalog = Robolectric.buildActivity(FoodCatalogActivity::class.java).setup().get()
        idle()
        val search = catalog.supportFragmentManager.findFragmentById(R.id.content_frame) as FoodTypeFragment
        // The new food is found by the catalog search like any shipped food.
        search.searchView.editText.setText("granola")
        idle()
        val found = (search.recyclerView.adapter as FoodAdapter).items.single()
        val saved = foods.loadFood(found.id)!!
        // Name, category, calories, carbs and the 100 g reference weight are saved as entered.
        assertEquals(listOf("Granola bar", 18, 400.0, 60.0, 100.0), listOf(saved.foodName.fullName, saved.facts.kind, saved.facts.calories, saved.facts.macroFacts.carbs, saved.facts.weight.grams))
        // 50 g is logged before the edit, so the edit's effect on past consumptions can be
        // checked.
        consumptions.createConsumption(saved.toNewConsumption(ConsumptionType.SNACK, Weight(50.0), Date()))
        // A long press shows a dialog; its positive button starts the editor on this food.
        search.onItemLongClick(found)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // This intent is reused below to open the editor twice.
        val edit = shadowOf(catalog).nextStartedActivity

        // Editing rewrites the logged consumption's nutrition at its own amount.
        val (editor, editPage) = customFoodEditor(edit)
        // The editor opens filled with the saved food.
        assertEquals("Granola bar", editPage.input(R.id.name).text)
        editPage.input(R.id.calories).setText("500")
        editPage.onOptionsItemSelected(RoboMenuItem(R.id.recipe_menu_save))
        idle()
        assertTrue(editor.isFinishing)
        assertEquals(500.0, foods.loadFood(saved.id)!!.facts.calories, 0.01)
        // The 50 g consumption is recomputed at 500 kcal per 100 g: 500 × 50 / 100 = 250 kcal.
        assertEquals(250.0, consumptions.getConsumptionsForFood(saved.id).single().facts.calories, 0.01)

        // Deleting asks first.
        val (deleter, deletePage) = customFoodEditor(edit)
        deletePage.onOptionsItemSelected(RoboMenuItem(R.id.recipe_menu_trash_can))
        idle()
        // Before confirmation the food is untouched.
        assertFalse(foods.loadFood(saved.id)!!.isDeleted)
        confirmLatestDialog()
        assertTrue(deleter.isFinishing)
        // Deletion only marks the food: loadFood still returns it, with isDeleted set.
        assertTrue(foods.loadFood(saved.id)!!.isDeleted)
    }
}
