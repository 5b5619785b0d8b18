/*
 * Looks up food for a barcode on the IO dispatcher and reports one of three outcomes, each through
 * its own LiveData: a lookup error, no food for the barcode, or a found food. A found food is
 * saved to the food repository before it is posted. postValue is used because the work runs off
 * the main thread.
 */
package com.cyvavel.caloriecounter.ui.barcode

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.barcode.Barcode
import barcode.BarcodeFoodStorageApi
import com.cyvavel.caloriecounter.core.macronutrition.barcode.BarcodeFood
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodRepository
import com.cyvavel.caloriecounter.core.utils.language.Language
import util.either.ErrorMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BarcodeScanningViewModel(
    private val barcodeStorage: BarcodeFoodStorageApi,
    private val foodStorage: FoodRepository,
) : ViewModel() {
  private val barcodeFoodModel = MutableLiveData<BarcodeFood>()
  private val barcodeSearchErrorModel = MutableLiveData<ErrorMessage>()
  private val missingBarcodeModel = MutableLiveData<Barcode>()

  fun barcodeFoodModel(): LiveData<BarcodeFood> = barcodeFoodModel
  fun onBarcodeSearchError(): LiveData<ErrorMessage> = barcodeSearchErrorModel
  fun onMissingBarcodeData(): LiveData<Barcode> = missingBarcodeModel

  fun fetchBarcodeFood(barcode: Barcode, currentLanguage: Language) {
    viewModelScope.launch(Dispatchers.IO) {
      // The result is an either value: the left side holds the error, and the right side holds a
      // possibly null food.
      val backendBarcodeResult = barcodeStorage.fetchBarcodeFood(barcode, currentLanguage)

      /** Barcode api call failed */
      backendBarcodeResult.left?.let {
        barcodeSearchErrorModel.postValue(it.value)
        return@launch
      }

      /** Barcode api has no food for this barcode */
      val barcodeFood =
          backendBarcodeResult.right!!.value
              ?: run {
                missingBarcodeModel.postValue(barcode)
                return@launch
              }

      /** Food found for the barcode */
      foodStorage.save(barcodeFood.toFood(barcodeFood.barcode.trimmedValue))
      barcodeFoodModel.postValue(barcodeFood)
    }
  }
}
