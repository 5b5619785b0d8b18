/*
 * Scans a barcode with a camera view, asks the view model to look up food for it, and then returns
 * the food to the caller, opens a food display screen, or offers to create a new food. The capture
 * manager is built in onCreate and gets the resume, pause, destroy and save-state callbacks
 * forwarded to it. A scan result shows a progress dialog and starts the lookup. Each of the three
 * view model streams dismisses that dialog before it acts. The intent extra "s_f_r" decides
 * whether results go back through setResult or open other screens.
 */
package com.cyvavel.caloriecounter.ui.barcode

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import app.barcode.Barcode
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.cyvavel.caloriecounter.LocalizedActivity
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.core.billing.google.HelperUtils
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.utils.language.LanguageSelector
import com.cyvavel.caloriecounter.ui.account.AccountActivity
import com.cyvavel.caloriecounter.ui.barcode.create.NewBarcodeFoodActivity
import com.cyvavel.caloriecounter.ui.barcode.create.NewBarcodeFoodGetContract
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodDisplayActivity
import app.util.AppUtils
import util.optionalFromBundle

class BarcodeScanningActivity : LocalizedActivity(), DecoratedBarcodeView.TorchListener,
  MenuItem.OnMenuItemClickListener {

  private lateinit var barcodeScannerView: DecoratedBarcodeView
  private lateinit var capture: CustomCaptureManager
  private var flashlightIsOn = false
  private var dialog: ProgressDialog? = null

  private lateinit var viewModel: BarcodeScanningViewModel
  /**
   * This is a field initializer, so the contract is registered before the activity starts, which
   * the result API requires. A non-null created food is passed on to this screen's caller under
   * "food_result", and the scanner then closes. A null result leaves the scanner open.
   */
  private val newBarcodeFoodContract =
    registerForActivityResult(NewBarcodeFoodGetContract()) { food ->
      if (food != null) {
        setResult(RESULT_OK, Intent().putExtra("food_result", food))
        finish()
      }
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.acticity_barcode)
    AppUtils.initToolbar(this)

    barcodeScannerView = findViewById(R.id.zxing_barcode_scanner)
    barcodeScannerView.setTorchListener(this)

    capture =
      CustomCaptureManager(
        this,
        barcodeScannerView
      )
    capture.setBeepEnabled(false)
    capture.initializeFromIntent(intent, savedInstanceState)

    // Each decoded result goes to handleBarcodeScanResult. Possible result points are ignored.
    capture.decode(
      object : BarcodeCallback {
        override fun barcodeResult(result: BarcodeResult) {
          handleBarcodeScanResult(result)
        }

        override fun possibleResultPoints(resultPoints: List<ResultPoint>) {}
      }
    )

    viewModel = BarcodeScanningViewModel(
      CalorieApplication.getInstance(this).getBarcodeFoodStorageApi(),
      CalorieApplication.getInstance(this).getDatabaseHelper().getFoodRepository(),
    )

    // The food is built with the barcode's trimmed value. onFoodLoaded always finishes the screen
    // afterwards.
    viewModel.barcodeFoodModel().observe(this) {
      stopLoading(dialog)
      onFoodLoaded(it.toFood(it.barcode.trimmedValue))
    }
    // A failed lookup shows a toast and closes the screen without offering to create a food.
    viewModel.onBarcodeSearchError().observe(this) {
      stopLoading(dialog)
      somethingWentWrongRetrievingFoodWithThisBarcode()
      navigateBack()
    }
    viewModel.onMissingBarcodeData().observe(this) {
      stopLoading(dialog)
      createNewFoodWithBarcode(it)
    }
  }

  private fun createNewFoodWithBarcode(barcode: Barcode) {
    // The prompt is skipped unless the activity is started or resumed, so no dialog is built for a
    // screen that is not in the foreground.
    if (lifecycle.currentState !in arrayOf(Lifecycle.State.STARTED, Lifecycle.State.RESUMED)) return

    promptUserToCreateBarcodeFood(
      barcode, CalorieApplication.getInstance(this).getProfileStore().premiumValue
    )
  }

  private fun handleBarcodeScanResult(result: BarcodeResult) {
    /** Custom handle barcode scan */
    val barcode = Barcode(result.text)
    // An invalid barcode shows a hint and closes the screen. No loading dialog was opened yet, so
    // there is nothing to dismiss.
    if (barcode.isInvalid) {
      scanAgain()
      navigateBack()
      return
    }
    // The dialog is kept in a field so the observers and onPause can dismiss it. A second scan
    // would replace the reference.
    dialog = startLoading()

    val language = LanguageSelector.loadLanguage(this)
    viewModel.fetchBarcodeFood(barcode, language)
  }

  fun onFoodLoaded(food: Food) {
    // When the screen was opened for a result, the food goes back to the caller. Otherwise the
    // display screen is opened with 0 and null as its extra arguments.
    if (isActivityStartedForResult) {
      val data = Intent().putExtra("food_result", food)
      setResult(RESULT_OK, data)
    } else FoodDisplayActivity.Router.start(this, food, 0, null)

    /** Exit screen right after this */
    finish()
  }

  private val isActivityStartedForResult: Boolean
    get() {
      val extras = intent.extras
      // A missing bundle or key gives false, which is the standalone mode used by startScan.
      return optionalFromBundle<Boolean>(extras, "s_f_r")
        .or(false)
    }

  /**
   * There are four outcomes. A premium user opened for a result launches the contract, and the
   * screen stays open. A premium user in standalone mode opens the create screen, and this one
   * closes. A non-premium user goes to the account screen with CLEAR_TOP, and this one closes.
   * "No" just closes.
   */
  private fun promptUserToCreateBarcodeFood(barcode: Barcode, isPremiumUser: Boolean) {
    val dialog = AlertDialog.Builder(this)
    dialog.setTitle(R.string.barcode_create_food_title)
    dialog.setPositiveButton(
      R.string.barcode_create_food_yes_btn
    ) { d: DialogInterface, _ ->
      if (isPremiumUser) {
        if (isActivityStartedForResult) {
          // The activity is not finished here, because it has to stay alive to receive the created
          // food in newBarcodeFoodContract.
          newBarcodeFoodContract.launch(barcode)
          d.dismiss()
        } else {
          NewBarcodeFoodActivity.start(this, barcode)
          d.dismiss()
          finish()
        }
      } else {
        startActivity(Intent(this, AccountActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        d.dismiss()
        finish()
      }
    }
    dialog.setNegativeButton(
      R.string.barcode_create_food_no_btn
    ) { d: DialogInterface, _ ->
      d.dismiss()
      finish()
    }
    dialog.show()
  }

  private fun navigateBack() {
    finish()
  }

  private fun somethingWentWrongRetrievingFoodWithThisBarcode() {
    HelperUtils.showToast(this, R.string.barcode_scan_search_error)
  }

  private fun scanAgain() {
    HelperUtils.showToast(this, R.string.barcode_scan_some_barcodes_are_not_supported_hint)
  }

  private fun hasFlash(): Boolean {
    return applicationContext.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    // The flashlight menu is only inflated on devices that report a camera flash.
    if (!hasFlash()) {
      return super.onCreateOptionsMenu(menu)
    }
    val menuInflater = menuInflater
    menuInflater.inflate(R.menu.menu_barcode_scanning, menu)
    menu.findItem(R.id.barcode_menu_flashlight_switch).setOnMenuItemClickListener(this)
    return true
  }

  private fun switchFlashlight() {
    // The torch state is tracked only in flashlightIsOn, because onTorchOn and onTorchOff do
    // nothing. It starts as false, so the first tap turns the torch on.
    if (flashlightIsOn) barcodeScannerView.setTorchOff()
    else barcodeScannerView.setTorchOn()

    /** Invert val */
    flashlightIsOn = !flashlightIsOn
  }

  override fun onDestroy() {
    super.onDestroy()
    capture.onDestroy()
  }

  override fun onResume() {
    super.onResume()
    capture.onResume()
  }

  override fun onPause() {
    super.onPause()
    capture.onPause()
    // The progress dialog is dismissed on pause. The lookup keeps running in the view model, and
    // its result is delivered when the observer becomes active again.
    stopLoading(dialog)
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    capture.onSaveInstanceState(outState)
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
    // Key events go to the scanner view first. The activity only handles them when the view
    // returns false.
    return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
  }

  private fun startLoading(): ProgressDialog {
    val dialog = ProgressDialog(this, android.R.style.Theme_Material_Light_Dialog_Alert)
    dialog.show()
    return dialog
  }

  private fun stopLoading(dialog: ProgressDialog?) {
    // Dismissal is skipped for a null, hidden, or finishing-activity dialog.
    if (dialog != null && dialog.isShowing && !isFinishing) dialog.dismiss()
  }

  override fun onTorchOn() {}
  override fun onTorchOff() {}

  override fun onMenuItemClick(item: MenuItem): Boolean {
    return if (item.itemId == R.id.barcode_menu_flashlight_switch) {
      switchFlashlight()
      true
    } else {
      false
    }
  }

  companion object {
    /**
     * NO_HISTORY drops the scanner from the back stack once the user leaves it. No "s_f_r" extra
     * is set, so results open the display screen.
     */
    fun startScan(context: Context) {
      context.startActivity(
        Intent(context, BarcodeScanningActivity::class.java).setFlags(
          Intent.FLAG_ACTIVITY_NO_HISTORY
        )
      )
    }
  }
}
