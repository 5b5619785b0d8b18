/*
 * Abstract base for the custom food and recipe editor screens. Subclasses provide the layout,
 * title, the food built from the form, and the checks that gate leaving, saving and deleting; this
 * class binds the four shared input fields and handles the menu. onCreate reuses or creates the
 * FoodDeletionHandler kept on the database helper and installs a back handler that asks before
 * discarding input. Saving writes the food and rewrites each stored consumption of it, while the
 * trash item either confirms through FoodSaveClickListener or lists the entries getFoodHistory
 * returns.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.custom

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.core.macronutrition.CustomFood
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.FoodName
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodDeletionHandler
import com.cyvavel.caloriecounter.ui.common.MaterialTextInputView
import java.util.Locale
import app.util.AppUtils.Companion.setupToolbar
import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog

abstract class CommonRecipeFragment : Fragment() {

    /**
     * Built on each read from the trimmed inputs; the description may be null but a null name
     * throws at the !!.
     */
    protected val foodName: FoodName
        get() {
            val name = nameView.trimmedTextOrNull
            val description = descriptionView.trimmedTextOrNull
            return FoodName(name!!, description)
        }
    protected lateinit var nameView: MaterialTextInputView
    protected lateinit var descriptionView: MaterialTextInputView
    protected lateinit var caloriesView: MaterialTextInputView
    protected lateinit var categoryView: MaterialTextInputView
    /**
     * Assigned in onCreate, so it is usable from onCreateView onward.
     */
    protected lateinit var recipeRepository: FoodDeletionHandler

    private lateinit var onBackPressedCallback: OnBackPressedCallback
    /**
     * Set in onCreateOptionsMenu, which the framework runs before onPrepareOptionsMenu reads it.
     */
    private lateinit var trashCanItem: MenuItem

    /**
     * The callback must be disabled first: otherwise onBackPressed would route back into
     * handleOnBackPressed and show the discard dialog again instead of leaving.
     */
    fun exitWithoutConfirm()
    {
        //  remember that we don't intercept anymore
        onBackPressedCallback.isEnabled = false

        // back is now allowed
        requireActivity().onBackPressed()
    }

    protected abstract val food: CustomFood

    protected abstract fun hasNoInput(): Boolean

    protected abstract fun canSave(): Boolean

    protected abstract fun canDelete(): Boolean

    protected abstract val layoutId: Int

    protected abstract val titleRes: Int

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        val helper = CalorieApplication.getInstance(requireActivity()).getDatabaseHelper()
        // The handler is created once and cached on the shared helper, so later fragments reuse
        // the same instance instead of building a new one.
        recipeRepository = if (helper.foodDao == null) {
            val foodDao = helper.getFoodRepository()
            val consumptionDao = helper.getConsumptionRepository()
            helper.foodDao = FoodDeletionHandler(consumptionDao, foodDao)
            helper.foodDao
        } else {
            helper.foodDao
        }!!

        // Intercepts back until exitWithoutConfirm disables it. It exits at once when
        // hasNoInput() returns true and asks for confirmation otherwise.
        onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (hasNoInput()) {
                    exitWithoutConfirm()
                } else {
                    AlertDialog.Builder(requireContext())
                            .setTitle(R.string.discard_title)
                            .setMessage(R.string.discard_message)
                            .setNegativeButton(R.string.Cancel, null)
                            .setPositiveButton(R.string.discard) { _, _ -> exitWithoutConfirm() }
                            .create()
                            .show()
                }
            }
        }
        // Passing this as lifecycle owner ties the callback to the fragment, so it stops
        // intercepting once the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    /**
     * Final so subclasses keep the shared menu; it also captures the trash item for
     * onPrepareOptionsMenu.
     */
    final override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater)
    {
        inflater.inflate(R.menu.recipe_menu, menu)
        trashCanItem = menu.findItem(R.id.recipe_menu_trash_can)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View
    {
        val rootView = inflater.inflate(layoutId, container, false) as View
        setupToolbar(rootView, requireActivity() as AppCompatActivity)

        // True is we have an options menu!
        setHasOptionsMenu(true)

        val collapsingToolbar: CollapsingToolbarLayout = rootView.findViewById(R.id.collapsingToolbar)
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedBarTitle)
        collapsingToolbar.setTitle(resources.getString(titleRes))

        // find the views
        nameView = rootView.findViewById(R.id.name)
        descriptionView = rootView.findViewById(R.id.description)
        categoryView = rootView.findViewById(R.id.category)
        // The category click of com.facebook.login.a_2 (kind 4, an R8-merged lambda): the food type
        // picker, which offers the recipes type to recipes only.
        categoryView.setOnClickListener {
            FoodTypePickerDialog.Creator.create(categoryView, this is CompositeRecipeFragment).show(childFragmentManager)
        }
        caloriesView = rootView.findViewById(R.id.calories)
        return rootView
    }

    final override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        when (item.itemId) {
            // Up navigation leaves at once, skipping the discard prompt even when the form has
            // input.
            android.R.id.home -> {
                exitWithoutConfirm()
                return true
            }
            R.id.recipe_menu_trash_can -> {
                val food = this.food
                // Which dialog appears depends on whether getFoodHistory returns any uses of this
                // food's id.
                val uses = recipeRepository.getFoodHistory(food.id)
                if (uses.isEmpty()) {
                    val foodToDelete = food
                    val format = resources.getString(R.string.no_recipe_dialog_text)
                    val message = String.format(Locale.getDefault(), format, foodToDelete.foodName.fullName)
                    // The title is the ingredient text for foods without detailed facts and the
                    // recipe text for detailed ones.
                    val titleRes = if (!foodToDelete.facts.isDetailed) {
                        R.string.recipe_sharing_dialog_ingredient
                    } else {
                        R.string.recipe_sharing_dialog_recipe
                    }
                    // The positive button hands the repository, the food and this fragment to
                    // FoodSaveClickListener; cancel just closes.
                    val dialogBuilder = AppCompatAlertDialog.Builder(requireContext())
                            .setTitle(titleRes)
                            .setMessage(message)
                            .setPositiveButton(R.string.send, FoodSaveClickListener(recipeRepository, foodToDelete, this))
                            .setNegativeButton(R.string.dialog_cancel, null)
                    dialogBuilder.show()
                } else {
                    // The plural form follows the number of uses; for example two uses pick the
                    // form for 2, and each use is then appended as its own bullet line.
                    val format = resources.getQuantityString(R.plurals.recipe_deletion_message, uses.size)
                    val message = StringBuilder(String.format(Locale.getDefault(), format, food.foodName.fullName))
                    for (use in uses) {
                        message.append("• ").append(use.foodName).append("\n")
                    }
                    // This dialog offers only a dismiss button, so a food that is still used
                    // cannot be acted on from here.
                    AppCompatAlertDialog.Builder(requireContext())
                            .setTitle(R.string.recipe_deletion_message_title)
                            .setMessage(message.toString())
                            .setPositiveButton(R.string.send, DismissClickListener(0))
                            .show()
                }
                return true
            }
            R.id.recipe_menu_save -> {
                // When canSave() is false nothing is written and the screen stays open, yet the
                // click still counts as handled.
                if (canSave()) {
                    val food = this.food
                    val foodDao = recipeRepository.foodRepository
                    val foodId = food.id
                    // Loading the stored food tells an edit apart from a new food; only an edit
                    // has consumptions to rewrite.
                    val previous = foodDao.loadFood(foodId)
                    if (previous != null) {
                        val consumptionDao = recipeRepository.consumptionRepository
                        // Consumptions are read before the food is saved, then each is reinserted
                        // with its original id, label, archived flag, date and type but a food
                        // built by withWeight at the weight that consumption recorded.
                        val consumptions = consumptionDao.getConsumptionsForFood(foodId)
                        foodDao.save(food)
                        for (consumption in consumptions) {
                            val newFood = food.withWeight<Food>(consumption.consumedFood.facts.weight) as Food
                            val newConsumption = Consumption(consumption.internalId, consumption.label, consumption.archived, consumption.date, consumption.consumptionType, newFood)
                            consumptionDao.insertConsumption(newConsumption)
                        }
                    } else {
                        foodDao.save(food)
                    }
                    // Saving leaves without the discard prompt.
                    exitWithoutConfirm()
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    final override fun onPrepareOptionsMenu(menu: Menu) {
        if (!canDelete()) {
            // The item is only hidden here, never shown again, so once canDelete() is false it
            // stays hidden for this menu.
            trashCanItem.isVisible = false
        }
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * True only when all four shared fields are empty; fields that subclasses add are not checked.
     */
    protected fun isFormEmpty(): Boolean {
        return (nameView.isTextEmpty()
                && descriptionView.isTextEmpty()
                && categoryView.isTextEmpty()
                && caloriesView.isTextEmpty())
    }
}
