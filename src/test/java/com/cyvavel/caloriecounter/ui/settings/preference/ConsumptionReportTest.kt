/*
 * Fills the diary with one breakfast, opens the PDF consumption report screen directly in the
 * settings activity and walks its export button through each of its outcomes. The date range is
 * checked first: 32 days back disables the button and 31 days enables it. A click while signed out
 * starts the account screen, and a click without network shows the no-network image. Once signed
 * in and on Wi-Fi, a click writes the report into Downloads and starts a PDF viewer intent for it.
 * The test checks the PDF bytes, the file name and the button state during and after the export.
 */
package com.cyvavel.caloriecounter.ui.settings.preference

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.work.testing.WorkManagerTestInitHelper
import backend.standin.BackendStandIn
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.backend.BackendTestEnv
import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionType
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.FoodName
import com.cyvavel.caloriecounter.core.macronutrition.facts.SimpleFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import com.cyvavel.caloriecounter.core.persistance.sql.AppDatabaseHelper
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodRepository
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodTables
import com.cyvavel.caloriecounter.core.utils.language.Language
import com.cyvavel.caloriecounter.ui.account.AccountActivity
import com.cyvavel.caloriecounter.ui.settings.UserPreferenceActivity
import java.io.ByteArrayOutputStream
import java.util.Date
import java.util.UUID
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The PDF report screen against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ConsumptionReportTest {
    /**
     * This is read through a getter, so each use takes the application the backend test
     * environment currently holds.
     */
    private val app get() = BackendTestEnv.app
    /**
     * Set in setUp and stopped in tearDown, so every test gets its own running backend.
     */
    private lateinit var backend: BackendStandIn

    @Before
    fun setUp() {
        // WorkManager is initialised before the activity, which needs an initialised instance in
        // tests.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        backend = BackendTestEnv.startBackend()
        // With isFirstLoad false, the activity opens on the root and not on the profile screen.
        app.getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE).edit().putBoolean("isFirstLoad", false).commit()
    }

    /**
     * Runs even when a test fails, so the backend never outlives its test.
     */
    @After
    fun tearDown() = backend.stop()

    @Test
    fun reportOfTheChosenDaysIsSavedToDownloadsAndOpened() {
        val db = AppDatabaseHelper.getInstance(app)
        val foods = FoodRepository(FoodTables.TABLE_NAME_FOODS, db)
        // The food's facts are 120 kcal, 20, 3 and 5 per 100 g, so the logged portion carries one
        // and a half times these.
        val porridge = Food(UUID.randomUUID().toString(), UUID.randomUUID().toString(), Language.EN, null, 0,
            FoodName("Porridge", null), false, false, false,
            SimpleFoodFacts.SimpleFoodFactsBuilder().apply { setMacros(120.0, 20.0, 3.0, 5.0) }.build(0, 100.0, null))
        foods.save(porridge)
        // The 150 g breakfast is logged now, so it falls inside any range that ends today.
        ConsumptionRepository(db, foods).createConsumption(porridge.toNewConsumption(ConsumptionType.BREAKFAST, Weight(150.0), Date()))

        val activity = Robolectric.buildActivity(UserPreferenceActivity::class.java).setup().get()
        // SettingsScreensTest opens this screen from its header (food_export).
        activity.showFragment(ConsumptionReportPreferenceFragment())
        // The looper is idled so the fragment transaction is done before the container is read.
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity.supportFragmentManager.findFragmentById(R.id.activity_container) as ConsumptionReportPreferenceFragment

        // At most 31 days.
        screen.fromDatePreference.setDate(LocalDate().minusDays(32))
        // The date callback is invoked by hand after setDate, as a date choice in the dialog would
        // do.
        screen.fromDatePreference.onDateChanged!!(LocalDate().minusDays(32))
        // 32 days back is over the limit, so the button is disabled.
        assertFalse(screen.exportButton.isEnabled)
        screen.fromDatePreference.setDate(LocalDate().minusDays(31))
        // Exactly 31 days back is still allowed, so the button is enabled again.
        screen.fromDatePreference.onDateChanged!!(LocalDate().minusDays(31))
        assertTrue(screen.exportButton.isEnabled)

        // Signed out: the account screen instead; offline: the no-network message.
        screen.exportButton.performClick()
        // No account is signed in yet, so the click opens AccountActivity instead of exporting.
        assertEquals(AccountActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        BackendTestEnv.signIn("") // the name the account screen stores for an account without one
        // The capabilities of the active network are replaced with empty ones, which leaves the
        // app without a usable network.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        screen.exportButton.performClick()
        // The offline click only shows the no-network image.
        assertEquals(View.VISIBLE, screen.noWifiImage.visibility)

        // Wi-Fi is set up again before the export that is expected to succeed.
        BackendTestEnv.onWifi()
        // The bytes the export writes are captured here, so the PDF header can be checked.
        val download = ByteArrayOutputStream()
        // Robolectric's resolver gives the first inserted row id 1.
        shadowOf(activity.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), download)
        screen.exportButton.performClick()
        // The button is disabled while the export runs and must be enabled again when it ends
        // (checked after the viewer intent).
        assertFalse(screen.exportButton.isEnabled)
        // The export runs off the main thread; the test waits until the viewer intent has been
        // started.
        BackendTestEnv.awaitWithMainLooper { shadowOf(activity).peekNextStartedActivity() != null }
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("application/pdf", open.type)
        assertEquals(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), open.data)
        assertTrue(screen.exportButton.isEnabled)
        // PDF files begin with "%PDF", so the first four bytes show that a PDF was written.
        assertEquals("%PDF", String(download.toByteArray(), 0, 4))
        // Only one row is inserted into the resolver, and its display name contains today's date
        // in yyyy-MM-dd form.
        val saved = shadowOf(activity.contentResolver).insertStatements.single()
        val today = LocalDate().toString("yyyy-MM-dd")
        assertTrue(saved.contentValues.getAsString(MediaStore.Downloads.DISPLAY_NAME).contains(today))
    }
}
