/*
 * Drives the barcode scanning screen and the new-barcode-food wizard under Robolectric, against a
 * backend that BackendTestEnv starts before each test and stops after it. A scan is simulated by
 * taking the private callback out of the scanner's BarcodeView and feeding it a decoded result, so
 * no camera runs. Each test then pumps the main looper, through idle or
 * BackendTestEnv.awaitWithMainLooper, until the activity finishes or a dialog appears. It then
 * checks the started intent, the local food repository or the backend storage. The last test
 * checks the isValid rules of the two wizard models directly, with no screen at all.
 */
package com.cyvavel.caloriecounter.ui.barcode

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.work.testing.WorkManagerTestInitHelper
import app.barcode.Barcode
import backend.standin.BackendStandIn
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.backend.BackendTestEnv
import com.cyvavel.caloriecounter.core.persistance.sql.AppDatabaseHelper
import com.cyvavel.caloriecounter.core.utils.language.Language
import com.cyvavel.caloriecounter.ui.account.AccountActivity
import com.cyvavel.caloriecounter.ui.barcode.create.BarcodeFoodCategoryModel
import com.cyvavel.caloriecounter.ui.barcode.create.BarcodeFoodNutritionModel
import com.cyvavel.caloriecounter.ui.barcode.create.NewBarcodeFoodActivity
import com.cyvavel.caloriecounter.ui.common.MaterialTextInputView
import com.cyvavel.caloriecounter.ui.common.nutrition.input.CustomNutritionInputView
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodDisplayActivity
import com.google.firebase.FirebaseApp
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Scanning a barcode (the decoded code handed to the scanner's callback) and adding a new barcode food. */
@RunWith(RobolectricTestRunner::class)
class BarcodeTest {
    /**
     * The Robolectric application context. calorieApp is looked up again through
     * CalorieApplication.getInstance on every read instead of being kept in a field.
     */
    private val app: Context = RuntimeEnvironment.getApplication()
    private val calorieApp get() = CalorieApplication.getInstance(app)
    private lateinit var backend: BackendStandIn

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // Clears the AppDatabaseHelper singleton by reflection, so each test opens a new database
        // instead of reusing one left by an earlier test in the same process.
        AppDatabaseHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // The app's start opens the database before any screen asks for the barcode storage.
        calorieApp.getDatabaseHelper()
        // The backend must be running and the network reported as Wi-Fi before any scan, because
        // the scan tests below wait on answers from it.
        backend = BackendTestEnv.startBackend()
        BackendTestEnv.onWifi()
    }

    @After
    fun tearDown() {
        // Stops the backend and deletes every FirebaseApp, so none of them outlives this test.
        backend.stop()
        FirebaseApp.getApps(app).forEach { it.delete() }
    }

    /**
     * Runs every task queued on the paused main looper. Robolectric runs posted work only when
     * asked to.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun scanner(): BarcodeScanningActivity =
        Robolectric.buildActivity(BarcodeScanningActivity::class.java).setup().get()

    /** Hands [code] to the callback the scanner gave the barcode view, as a decoded camera frame would. */
    private fun BarcodeScanningActivity.scan(code: String) {
        // Reads the private callback field that the scanner set on BarcodeView and calls it
        // directly with an EAN_13 result that carries only the text. This is the same entry point
        // a decoded frame reaches, and it throws NoSuchFieldException if the library renames that
        // field.
        val view = findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).barcodeView
        val callback = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(view) as BarcodeCallback
        callback.barcodeResult(BarcodeResult(Result(code, null, null, BarcodeFormat.EAN_13), null))
    }

    /** Scans [code] and waits for the dialog the scanner then shows. */
    private fun BarcodeScanningActivity.scanForDialog(code: String): AlertDialog {
        // Keeps the dialog that was showing before the scan, so the wait below ends only on a new
        // AlertDialog and not on one left from an earlier scan.
        val before = ShadowDialog.getLatestDialog()
        scan(code)
        BackendTestEnv.awaitWithMainLooper { ShadowDialog.getLatestDialog().let { it is AlertDialog && it !== before } }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun aFoundBarcodeIsStoredAndShown() {
        val scanner = scanner()
        scanner.scan("3800123456789")
        // Waiting for isFinishing covers the round trip to the backend, because the scanner closes
        // only after the lookup answers.
        BackendTestEnv.awaitWithMainLooper { scanner.isFinishing }
        val shown = shadowOf(scanner).nextStartedActivity
        assertEquals(FoodDisplayActivity::class.java.name, shown.component!!.className)
        // A found code is also saved in the local food repository, with the barcode itself as the
        // key.
        assertTrue(calorieApp.getDatabaseHelper().getFoodRepository().loadFood("3800123456789")!!.foodName.title.startsWith("Fresh milk"))

        // The page opens titled with the food's category.
        val display = Robolectric.buildActivity(FoodDisplayActivity::class.java, shown).setup().get()
        // Lets the display page load the stored food before its action bar title is read.
        idle()
        assertEquals(app.getString(R.string.food_type_dairy), display.supportActionBar!!.title)
    }

    @Test
    fun aMissingBarcodeOffersToCreateItOrToSignIn() {
        // On a free account, the dialog's positive button leads to AccountActivity to sign in.
        val free = scanner()
        free.scanForDialog("4006381333931").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(AccountActivity::class.java.name, shadowOf(free).nextStartedActivity.component!!.className)

        // After setPremium(true), a new scanner's positive button opens NewBarcodeFoodActivity and
        // passes the scanned code in the "barcode" extra.
        calorieApp.getProfileStore().setPremium(true)
        val premium = scanner()
        premium.scanForDialog("4006381333931").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val create = shadowOf(premium).nextStartedActivity
        assertEquals(NewBarcodeFoodActivity::class.java.name, create.component!!.className)
        assertEquals("4006381333931", create.getStringExtra("barcode"))
    }

    @Test
    fun invalidAndFailingCodesShowTheirMessage() {
        val scanner = scanner()
        // A 60-digit code is refused at once: the toast and isFinishing are checked right after
        // the call, with no wait on the looper or the backend.
        scanner.scan("1".repeat(60))
        assertEquals(app.getString(R.string.barcode_scan_some_barcodes_are_not_supported_hint), ShadowToast.getTextOfLatestToast())
        assertTrue(scanner.isFinishing)

        val failing = scanner()
        // Here the test waits, because the error toast for this code appears only after the lookup
        // has answered.
        failing.scan("12/34")
        BackendTestEnv.awaitWithMainLooper { failing.isFinishing }
        assertEquals(app.getString(R.string.barcode_scan_search_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aNewBarcodeFoodIsSavedOnTheBackend() {
        // The wizard is opened the same way the scanner opens it, with the code in the "barcode"
        // extra.
        val intent = Intent(app, NewBarcodeFoodActivity::class.java).putExtra("barcode", "4006381333931")
        val wizard = Robolectric.buildActivity(NewBarcodeFoodActivity::class.java, intent).setup().get()
        idle()
        wizard.findViewById<MaterialTextInputView>(R.id.brand).text = "Stabilo"
        wizard.findViewById<MaterialTextInputView>(R.id.name).text = "Oat bar"
        // A valid category page moves on to the nutrition page by itself.
        wizard.findViewById<MaterialTextInputView>(R.id.category).text = app.getString(R.string.food_type_snacks)
        idle()
        // The button is read after the category page has moved on, so it is the nutrition page's
        // button, whose text then reads add food.
        val next = wizard.findViewById<Button>(R.id.next_button)
        // The values pass the nutrition rules checked in newBarcodeFoodRules: 400 kcal per 100 g,
        // with 60 g carbohydrates, 10 g proteins and 13 g fats.
        wizard.findViewById<MaterialTextInputView>(R.id.inputView).text = "400"
        val nutrition = wizard.findViewById<CustomNutritionInputView>(R.id.caloriesInputView)
        nutrition.carbohydratesInput.text = "60"
        nutrition.proteinsInput.text = "10"
        nutrition.fatsInput.text = "13"
        nutrition.gramsInput.text = "100"
        idle()
        assertEquals(app.getString(R.string.add_food), next.text.toString())
        next.performClick()
        BackendTestEnv.awaitWithMainLooper { wizard.isFinishing }
        assertEquals(FoodDisplayActivity::class.java.name, shadowOf(wizard).nextStartedActivity.component!!.className)
        // Reads the saved food back through the backend storage API in English; right holds the
        // success side of the result.
        val stored = BackendTestEnv.call { calorieApp.getBarcodeFoodStorageApi().fetchBarcodeFood(Barcode("4006381333931"), Language.EN) }
        assertEquals("Stabilo", stored.right!!.value!!.brand)
    }

    @Test
    fun newBarcodeFoodRules() {
        // Each assert below changes one field from a valid default: a two-letter brand, an emoji
        // in the brand, a link as the barcode, and a two-letter description are each refused.
        fun category(brand: String = "Stabilo", barcode: String = "4006381333931", description: String? = null) =
            BarcodeFoodCategoryModel(brand, "Oat bar", description, barcode, 5, false).isValid
        assertTrue(category())
        assertFalse(category(brand = "St"))
        assertFalse(category(brand = "Stabilo \uD83D\uDE00"))
        assertFalse(category(barcode = "http://x.example/1"))
        assertFalse(category(description = "ab"))

        // The defaults describe 400 kcal per 100 g. Portions of 5 g and 1001 g are refused, and so
        // is raising only the calories to 600 while the macros stay the same.
        fun nutrition(calories: Int = 400, grams: Double = 100.0,
                      saturated: Double? = null, sugar: Double? = null, fibers: Double? = null, sodium: Double? = null) =
            BarcodeFoodNutritionModel(calories, 13.0, saturated, 60.0, sugar, fibers, 10.0, sodium, grams).isValid(5, false)
        assertTrue(nutrition())
        assertFalse(nutrition(grams = 5.0))
        assertFalse(nutrition(grams = 1001.0))
        assertFalse(nutrition(calories = 600))
        // The optional nutrients may be left out, but not negative.
        assertFalse(nutrition(saturated = -2.0))
        assertFalse(nutrition(sugar = -2.0))
        assertFalse(nutrition(fibers = -2.0))
        assertFalse(nutrition(sodium = -2.0))
    }
}
