/*
 * Runs the Health Connect settings screen and the sync code against FakeHealthConnectClient,
 * because Robolectric's device has no Health Connect. The first test logs a meal, water and a
 * weight, runs "sync now" on the screen twice and reads the records back through read; the second
 * sync checks that a deleted meal is deleted remotely too. The second test calls the sync process
 * directly to clear more stale records than one read returns. The third test runs the worker with
 * no client available and checks that it clears the stored sync time and cancels its own periodic
 * work. Suspending client calls go through BackendTestEnv.call.
 */
package com.cyvavel.caloriecounter.ui.settings.preference.healthconnect

import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.MealType
import androidx.health.connect.client.records.NutritionRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.testing.FakeHealthConnectClient
import androidx.health.connect.client.time.TimeRangeFilter
import androidx.health.connect.client.units.Volume
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.backend.BackendTestEnv
import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionType
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.FoodName
import com.cyvavel.caloriecounter.core.macronutrition.facts.SimpleFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import com.cyvavel.caloriecounter.core.persistance.sql.AppDatabaseHelper
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodRepository
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodTables
import com.cyvavel.caloriecounter.core.sync.HealthConnectSyncProcess
import com.cyvavel.caloriecounter.core.sync.HealthConnectSyncWorker
import com.cyvavel.caloriecounter.core.utils.language.Language
import com.cyvavel.caloriecounter.core.water.DrinkSize
import com.cyvavel.caloriecounter.ui.settings.UserPreferenceActivity
import java.time.Instant
import java.time.ZoneOffset
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import waterintake.WaterIntake

/** The Health Connect screen and worker: no Health Connect on this device, and "sync now" against the testing client. */
@RunWith(RobolectricTestRunner::class)
class HealthConnectSyncTest {
    /**
     * This is read through a getter, so it always gives the application the test environment holds
     * now.
     */
    private val app get() = BackendTestEnv.app
    /**
     * JUnit creates a new test instance for each test, so every test starts with an empty client.
     */
    private val fake = FakeHealthConnectClient(packageName = "com.cyvavel.caloriecounter")

    /**
     * The filter ends one day after now, so every record the tests write falls inside it.
     */
    private fun <T : androidx.health.connect.client.records.Record> read(type: KClass<T>): List<T> = BackendTestEnv.call {
        // Only the first page of the result is returned, which is enough for the tests that read
        // here.
        fake.readRecords(ReadRecordsRequest(type, TimeRangeFilter.before(Instant.now().plusSeconds(86_400)))).records
    }

    @Test
    fun syncNowWritesTheDiaryAsRecordsAndMirrorsDeletions() {
        // WorkManager is initialised before the screen is opened.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val calorieApp = CalorieApplication.getInstance(app)
        val foods = FoodRepository(FoodTables.TABLE_NAME_FOODS, AppDatabaseHelper.getInstance(app))
        // 120 kcal and 20 g of carbohydrate per 100 g: the 150 g lunch holds 180 kcal and 30 g.
        val porridge = Food(UUID.randomUUID().toString(), UUID.randomUUID().toString(), Language.EN, null, 0,
            FoodName("Porridge", null), false, false, false,
            SimpleFoodFacts.SimpleFoodFactsBuilder().apply { setMacros(120.0, 20.0, 3.0, 5.0) }.build(0, 100.0, null))
        foods.save(porridge)
        val eaten = calorieApp.getConsumptionRepository()
            .createConsumption(porridge.toNewConsumption(ConsumptionType.LUNCH, Weight(150.0), Date()))
        // Two glasses are logged here, and the sync writes them as 0.5 L, 0.25 L each.
        calorieApp.getWaterRepository().saveIntake(WaterIntake(null, null, 2, DrinkSize.GLASS, DateTime.now()))
        calorieApp.getWeightRepository().saveWeight(72.5f, DateTime.now())

        val activity = Robolectric.buildActivity(UserPreferenceActivity::class.java).setup().get()
        activity.showFragment(HealthConnectIntegrationPreferenceFragment())
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity.supportFragmentManager.findFragmentById(R.id.activity_container) as HealthConnectIntegrationPreferenceFragment
        // Robolectric's device has no Health Connect: the open button shows, disabled.
        val primary = screen.requireView().findViewById<Button>(R.id.healthconnect_main_btn)
        assertEquals(View.VISIBLE, primary.visibility)
        assertFalse(primary.isEnabled)

        // With the testing client standing in for Health Connect, "sync now" writes the day's records.
        screen.healthConnectClient = fake
        val syncNow = screen.requireView().findViewById<Button>(R.id.healthconnect_sync_btn)
        syncNow.performClick()
        // The sync runs in the background; the test waits until the view model stops reporting
        // syncing.
        BackendTestEnv.awaitWithMainLooper { !screen.viewModel.syncing }
        assertEquals(true, screen.viewModel.syncSucceeded.value)
        val meal = read(NutritionRecord::class).single()
        // The client record id is "nutrition_" plus the consumption's internal id, which ties the
        // record to its diary entry.
        assertEquals("nutrition_${eaten.internalId}", meal.metadata.clientRecordId)
        // 120 kcal per 100 g × 1.5 = 180 kcal.
        assertEquals(180.0, meal.energy!!.inKilocalories, 0.01)
        assertEquals(30.0, meal.totalCarbohydrate!!.inGrams, 0.01)
        // The LUNCH consumption is written with the lunch meal type.
        assertEquals(MealType.MEAL_TYPE_LUNCH, meal.mealType)
        assertEquals(0.5, read(HydrationRecord::class).single().volume.inLiters, 0.001)
        assertEquals(72.5, read(WeightRecord::class).single().weight.inKilograms, 0.001)

        // A consumption removed from the diary is removed from Health Connect; the others are updated.
        calorieApp.getConsumptionRepository().removeConsumption(eaten)
        syncNow.performClick()
        BackendTestEnv.awaitWithMainLooper { !screen.viewModel.syncing }
        assertTrue(read(NutritionRecord::class).isEmpty())
        // The hydration record is written again, and its client version is now 1.
        assertEquals(1L, read(HydrationRecord::class).single().metadata.clientRecordVersion)
    }

    @Test
    fun syncDeletesStaleRecordsBeyondTheFirstPage() {
        // More of the app's own records than one read returns (1000), none of them in the diary.
        val now = Instant.now()
        // 1001 records means one more than a full page of 1000.
        val stale = (1..1001).map {
            // Each record is 0.25 L and ends now, and its hydration_stale_N id matches nothing in
            // the diary.
            HydrationRecord(now.minusSeconds(600), ZoneOffset.UTC, now, ZoneOffset.UTC, Volume.liters(0.25),
                Metadata.unknownRecordingMethod(clientRecordId = "hydration_stale_$it"))
        }
        // The records are inserted in two chunks of 500 and one of a single record.
        BackendTestEnv.call { stale.chunked(500).forEach { fake.insertRecords(it) } }
        val calorieApp = CalorieApplication.getInstance(app)
        // The sync process is built from the app's repositories without any screen.
        val sync = HealthConnectSyncProcess(calorieApp.getConsumptionRepository(), calorieApp.getWaterRepository(), calorieApp.getWeightRepository())
        // The sync covers the last day and returns true when it finishes.
        assertTrue(BackendTestEnv.call { sync.sync(fake, DateTime.now().minusDays(1).millis) })
        // No hydration record is left, including the 1001st, which lies past the first page.
        assertTrue(read(HydrationRecord::class).isEmpty())
    }

    @Test
    fun periodicSyncWithoutHealthConnectTurnsItselfOff() {
        // This named preferences file holds the Health Connect sync time.
        val prefs = app.getSharedPreferences("com.example.caloriecounter", android.content.Context.MODE_PRIVATE)
        // A sync time of 1000 is stored, so the test can see the worker overwrite it.
        prefs.edit().putLong("healthConnectSyncTime", 1_000L).apply()
        // WorkManager is initialised after the preference write and before the work is enqueued.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val workManager = WorkManager.getInstance(app)
        // Enqueued under the unique name the worker cancels; KEEP keeps any existing work, and
        // result.get() waits until the enqueue is done.
        workManager.enqueueUniquePeriodicWork("health-connect-data-sync", ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<HealthConnectSyncWorker>(4, TimeUnit.HOURS).build()).result.get()
        // TestListenableWorkerBuilder runs doWork directly, not through the enqueued request.
        val worker = TestListenableWorkerBuilder<HealthConnectSyncWorker>(app).build()
        // With no Health Connect available, the worker still returns success.
        assertEquals(ListenableWorker.Result.success(), BackendTestEnv.call { worker.doWork() })
        // -1 is what the worker stores when it turns the sync off.
        assertEquals(-1L, prefs.getLong("healthConnectSyncTime", 0L))
        // The periodic work under the unique name ends up CANCELLED, so no further runs happen.
        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfosForUniqueWork("health-connect-data-sync").get().single().state)
    }
}
