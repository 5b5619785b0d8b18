/*
 * Second page of the barcode-food wizard: it collects calories and nutrients and pushes every edit
 * into the hosting NewBarcodeFoodActivity's view model. It turns the model's verdict into the
 * state of the pager's shared next button, or into an accuracy error. While resumed, it installs
 * the activity's onNextClickCallback so the next button saves the food. It observes the save
 * success and failure streams to log an analytics event, then either hands the Food back to the
 * caller or opens its display screen.
 */
package com.cyvavel.caloriecounter.ui.barcode.create

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import com.google.android.material.textfield.TextInputLayout
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.analytics.createTimestampBundle
import com.cyvavel.caloriecounter.core.analytics.getAnalytics
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.ui.AnalyticsFragment
import com.cyvavel.caloriecounter.ui.common.MaterialTextInputView
import com.cyvavel.caloriecounter.ui.common.nutrition.input.CustomNutritionInputView
import com.cyvavel.caloriecounter.ui.common.showKeyboard
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodCatalogActivity
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodDisplayActivity

class NewBarcodeFoodNutritionFragment : AnalyticsFragment() {
    private lateinit var nutritionInputView: CustomNutritionInputView
    private lateinit var caloriesInputView: MaterialTextInputView
    private lateinit var accuracyErrorDisplay: TextInputLayout
    /**
     * Set only while a save is in flight; both save observers dismiss it, and it stays null if no
     * save was started.
     */
    private var progressDialog: ProgressDialog? = null

    override fun getAnalyticsScreenName() = ANALYTICS_SCREEN_NAME

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_barcode_add_nutrition, container, false)
        caloriesInputView = rootView.findViewById(R.id.inputView)
        nutritionInputView = rootView.findViewById(R.id.caloriesInputView)
        accuracyErrorDisplay = rootView.findViewById(R.id.accuracyErrorDisplay)
        return rootView
    }

    override fun onPause() {
        super.onPause()
        // Clearing the callback stops clicks on the shared next button from reaching this page
        // once another page is in front.
        pagerActivity().onNextClickCallback = null
    }

    override fun onResume() {
        super.onResume()
        // Each emitted model picks one of three states: valid enables an Add food button; required
        // values present but inaccurate disables it and shows the error; anything else only
        // disables it.
        pagerActivity().viewModel.foodNutritionModel.observe(this) {
            if (pagerActivity().viewModel.isBarcodeFoodValid)
                enableCreateButton()
            else if (pagerActivity().viewModel.requiredNutrientsAreEnteredButInaccurate())
                showExplanationForIncorrectAccuracy()
            else
                disableCreateButton()
        }
        // onResume can run many times, so old observers are removed before new ones are added;
        // otherwise one save would log the event and finish the activity once per earlier resume.
        pagerActivity().viewModel.onBarcodeFoodSaved().removeObservers(this)
        pagerActivity().viewModel.onBarcodeFoodSaveFailure().removeObservers(this)
        pagerActivity().viewModel.onBarcodeFoodSaved().observe(this) {
            progressDialog?.dismiss()
            val analytics = getAnalytics(requireContext())
            val bundle = createTimestampBundle()
            bundle.putLong("success", 1L)
            analytics.logEvent("BARCODE_FOOD_CREATE", bundle)
            // Turns the saved model into a Food, with the barcode as its id, before handing it on.
            val food = it!!.toFood(it.barcode.trimmedValue)
            successfullyAdded(food)
        }
        pagerActivity().viewModel.onBarcodeFoodSaveFailure()
            .observe(this) {
                progressDialog?.dismiss()
                val analytics = getAnalytics(requireContext())
                val bundle = createTimestampBundle()
                bundle.putLong("success", 0L)
                analytics.logEvent("BARCODE_FOOD_CREATE", bundle)
                failedAdding()
            }
        // The pager passes its next button, so persistBarcodeFood can check the button's label
        // before saving.
        pagerActivity().onNextClickCallback = {
            persistBarcodeFood(it)
        }
        caloriesInputView.setOnTextChangedListener { triggerValidation() }
        // The delay gives the page time to settle before asking for the keyboard, which opens only
        // if calories are still empty; coming back with 250 already entered leaves it closed.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                if (caloriesInputView.isTextEmpty) {
                    caloriesInputView.editText.showKeyboard()
                }
            },
            SOFT_KEYBOARD_LATENCY
        )
        nutritionInputView.setOnTextChangeListener { triggerValidation() }
        // Validates once right away, so the button state matches any values already in the fields
        // on resume.
        triggerValidation()
    }

    private fun failedAdding() {
        Toast.makeText(requireContext(), getString(R.string.could_not_add_food), Toast.LENGTH_SHORT)
            .show()
    }

    private fun persistBarcodeFood(button: Button) {
        // The next button is shared by the pages, so a click starts a save only when its label
        // reads add_food, the label enableCreateButton sets; any other label is ignored.
        if (!buttonHasText(button, R.string.add_food))
            return
        // The dialog is stored so that the success or failure observer can dismiss it.
        progressDialog = startLoadingDialog()
        pagerActivity().viewModel.persistBarcodeFood(requireContext())
    }

    private fun buttonHasText(button: Button, stringID: Int): Boolean {
        val text = requireActivity().resources.getString(stringID)
        // The label must match the resolved resource string exactly for the click to count.
        return button.text.toString() == text
    }

    private fun enableCreateButton() {
        // Clears any accuracy error left over from an earlier inaccurate state.
        accuracyErrorDisplay.error = null
        pagerActivity().apply {
            setNextPageText(this@NewBarcodeFoodNutritionFragment, R.string.add_food)
            enableNextPage(this@NewBarcodeFoodNutritionFragment, true)
        }
    }

    private fun disableCreateButton() {
        accuracyErrorDisplay.error = null
        pagerActivity().enableNextPage(this@NewBarcodeFoodNutritionFragment, false)
    }

    private fun showExplanationForIncorrectAccuracy() {
        // disableCreateButton clears the error, so it runs first and the message is set
        // afterwards, where it stays visible.
        disableCreateButton()
        accuracyErrorDisplay.error =
            resources.getString(R.string.daily_target_accuracy_error)
    }

    private fun pagerActivity(): NewBarcodeFoodActivity {
        // Throws a ClassCastException under any other host activity; every method here that
        // reaches the view model or pager depends on this cast.
        return requireActivity() as NewBarcodeFoodActivity
    }

    fun triggerValidation() {
        // Each call builds a fresh model from the fields and hands it to the view model, whose
        // observer in onResume then updates the button.
        pagerActivity().viewModel.setNutritionModel(currentNutritionModel())
    }

    private fun currentNutritionModel(): BarcodeFoodNutritionModel {
        // Calories come from the calories field; the other nutrients and the gram weight come from
        // the nutrition input view.
        val calories = caloriesInputView.textAsInteger
        val nutritionModel = nutritionInputView
        val fats = nutritionModel.fats
        val saturatedFats = nutritionModel.saturatedFats
        val carbohydrates = nutritionModel.carbohydrates
        val sugars = nutritionModel.sugars
        val fibers = nutritionModel.fibers
        val proteins = nutritionModel.proteins
        val sodium = nutritionModel.sodium
        val weight = nutritionModel.grams
        return BarcodeFoodNutritionModel(
            calories,
            fats,
            saturatedFats,
            carbohydrates,
            sugars,
            fibers,
            proteins,
            sodium,
            weight
        )
    }

    /**
     * True when the intent extras carry the catalog's search flag, meaning a caller is waiting for
     * the created food as a result.
     */
    private fun isActivityStartedForResult() =
        FoodCatalogActivity.SearchArgs.readSearchFlag(
            requireActivity().intent.extras
        )

    private fun startLoadingDialog(): ProgressDialog {
        val dialog =
            ProgressDialog(activity, android.R.style.Theme_Material_Light_Dialog_Alert).apply {
                setTitle(R.string.createFoodDialogMessage)
            }
        dialog.show()
        return dialog
    }

    private fun successfullyAdded(food: Food) {
        // When started for a result, the Food goes back under food_result; otherwise the new
        // food's display screen opens. In both cases this activity then finishes.
        if (isActivityStartedForResult())
            requireActivity().setResult(
                Activity.RESULT_OK,
                Intent().putExtra("food_result", food)
            )
        else
            FoodDisplayActivity.Router.start(requireActivity(), food, 0, null)

        requireActivity().finish()
    }

    companion object {
        private const val ANALYTICS_SCREEN_NAME = "SCREEN_BARCODE_FOOD_ADD_NUTRITION"
        /**
         * Milliseconds to wait after resume before showing the keyboard.
         */
        private const val SOFT_KEYBOARD_LATENCY = 500L
    }
}
