/*
 * Keeps the category and nutrition entries for a new barcode food in the SavedStateHandle, so they
 * survive process recreation, and turns them into a stored BarcodeFood. Screens push each part in
 * through setFoodCategoryModel and setNutritionModel and read it back as LiveData. Once both parts
 * are set they call persistBarcodeFood, whose outcome comes back on either onBarcodeFoodSaved or
 * onBarcodeFoodSaveFailure. The nutrition checks take the category's food type and alcohol flag as
 * input, so both models must be present before validation or saving can succeed.
 */
package com.cyvavel.caloriecounter.ui.barcode.create

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import barcode.BarcodeFoodStorageApi
import com.cyvavel.caloriecounter.core.macronutrition.FoodName
import com.cyvavel.caloriecounter.core.macronutrition.barcode.BarcodeFood
import com.cyvavel.caloriecounter.core.utils.language.LanguageSelector
import kotlinx.coroutines.launch

class BarcodeFoodCategoryViewModel(
    val barcode: String,
    private val foodStorage: BarcodeFoodStorageApi,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {
    companion object {
        private const val SAVED_STATE_CATEGORY_MODEL = "barcode_food_category_model"
        private const val SAVED_STATE_NUTRITION_MODEL = "barcode_food_nutrition_model"
    }

    /**
     * Backed by the saved-state keys, so a value given to the setters below is restored with the
     * saved state and reaches observers through these LiveData.
     */
    val foodCategoryModel: LiveData<BarcodeFoodCategoryModel?> =
        savedStateHandle.getLiveData(SAVED_STATE_CATEGORY_MODEL)
    val foodNutritionModel: LiveData<BarcodeFoodNutritionModel?> =
        savedStateHandle.getLiveData(SAVED_STATE_NUTRITION_MODEL)

    /**
     * Holds the inserted food after a successful store and stays null until then.
     */
    private val barcodeFoodModel: MutableLiveData<BarcodeFood?> = MutableLiveData()

    /**
     * Set to true on every rejected or failed save and never reset to false in this class.
     */
    private val barcodeFoodSaveFailureModel: MutableLiveData<Boolean?> = MutableLiveData()

    private val categoryModelValue: BarcodeFoodCategoryModel?
        get() = foodCategoryModel.value

    private val nutritionModelValue: BarcodeFoodNutritionModel?
        get() = foodNutritionModel.value

    /**
     * False whenever either model is missing, which lets callers check it before methods that read
     * the models with !!.
     */
    val isBarcodeFoodValid: Boolean
        get() {
            val categoryModel = categoryModelValue
            val nutritionModel = nutritionModelValue
            return categoryModel != null && nutritionModel != null &&
                    categoryModel.isValid &&
                    nutritionModel.isValid(
                        categoryModel.foodType(), categoryModel.isAlcoholDrink
                    )
        }

    fun onBarcodeFoodSaveFailure(): LiveData<Boolean?> = barcodeFoodSaveFailureModel

    fun onBarcodeFoodSaved(): LiveData<BarcodeFood?> = barcodeFoodModel

    /**
     * Validation failures are reported at once on the failure LiveData, while the storage call
     * runs in viewModelScope, so its outcome arrives later and is dropped if the ViewModel is
     * cleared first.
     */
    fun persistBarcodeFood(context: Context) {
        val categoryModel = categoryModelValue
        val nutritionModel = nutritionModelValue
        when {
            categoryModel == null || !categoryModel.isValid -> {
                barcodeFoodSaveFailureModel.setValue(true)
                return
            }
            nutritionModel == null ||
            !nutritionModel.isValid(
                categoryModel.foodType(),
                categoryModel.isAlcoholDrink
            ) -> {
                barcodeFoodSaveFailureModel.setValue(true)
                return
            }
            else -> {
                val barcode = categoryModel.barcode()
                val language = LanguageSelector.loadLanguage(context)
                val brand = categoryModel.brand()
                val name = categoryModel.name()
                val description = categoryModel.description()
                val category = categoryModel.foodType()
                val isAlcoholDrink = categoryModel.isAlcoholDrink
                // Relies on a valid category model supplying a non-null name, barcode and brand,
                // because of the !! here and below.
                val foodName = FoodName(name!!, description)
                val foodFacts = nutritionModel.foodFacts(category)
                val barcodeFood = BarcodeFood(
                    barcode!!, "", language, brand!!, foodName, foodFacts, isAlcoholDrink
                )

                viewModelScope.launch {
                    val result = foodStorage.storeBarcodeFood(barcodeFood)
                    // A non-null left means the store failed; otherwise right carries the inserted
                    // record, whose value is published.
                    if (result.left != null) {
                        barcodeFoodSaveFailureModel.value = true
                    } else {
                        val barcodeFoodInserted = result.right!!
                        barcodeFoodModel.value = barcodeFoodInserted.value
                    }
                }
            }
        }
    }

    /**
     * Both models must already be set, or the !! throws. This tells the screen that the mandatory
     * nutrients passed their range checks but do not add up to the stated calories.
     */
    fun requiredNutrientsAreEnteredButInaccurate(): Boolean {
        val categoryModel = categoryModelValue!!
        val nutritionModel = nutritionModelValue!!
        return nutritionModel.requiredFieldsAreEnteredButInaccurate(
            categoryModel.foodType(), categoryModel.isAlcoholDrink
        )
    }

    fun setFoodCategoryModel(model: BarcodeFoodCategoryModel) {
        savedStateHandle[SAVED_STATE_CATEGORY_MODEL] = model
    }

    fun setNutritionModel(nutritionModel: BarcodeFoodNutritionModel) {
        savedStateHandle[SAVED_STATE_NUTRITION_MODEL] = nutritionModel
    }
}
