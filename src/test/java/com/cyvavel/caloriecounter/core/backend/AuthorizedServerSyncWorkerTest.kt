/*
 * Fills a signed-in install with a food, two meals, a weight, water intake, a purchase and profile
 * values, then lets WorkManager run the authorized periodic sync against the BackendStandIn
 * server. It then wipes the database and preferences like a new install of the same account and
 * checks that a further run brings everything back. setUp starts that server, reports Wi-Fi and
 * gives WorkManager a SynchronousExecutor, so work runs on the calling thread. runScheduledSync
 * drives each run by marking the work's constraints and period as met and waiting for the stored
 * sync status.
 */
package com.cyvavel.caloriecounter.core.backend

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.billing.inventory.ExistingSubscriptionInfo
import app.billing.inventory.Sku
import app.prefs.PreferencesStore
import backend.standin.BackendStandIn
import com.cyvavel.caloriecounter.AppContext
import com.cyvavel.caloriecounter.core.backend.BackendTestEnv.app
import com.cyvavel.caloriecounter.core.backend.sync.SyncPreferenceStore
import com.cyvavel.caloriecounter.core.backend.sync.SyncStatus
import com.cyvavel.caloriecounter.core.backend.sync.download.SyncPublicDownloadResourceType
import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncUserResourceType
import com.cyvavel.caloriecounter.core.billing.catalog.BillingPlatformType
import com.cyvavel.caloriecounter.core.billing.promo.SubscDuration
import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionType
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.FoodName
import com.cyvavel.caloriecounter.core.macronutrition.facts.SimpleFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import com.cyvavel.caloriecounter.core.persistance.pref.user.PersistentAccountStorage
import com.cyvavel.caloriecounter.core.persistance.pref.user.PreferencesProfileStorage
import com.cyvavel.caloriecounter.core.persistance.sql.AppDatabaseHelper
import com.cyvavel.caloriecounter.core.persistance.sql.billing.PersistentPurchaseRepository
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodRepository
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodTables
import com.cyvavel.caloriecounter.core.persistance.sql.water.WaterIntakeRepository
import com.cyvavel.caloriecounter.core.persistance.sql.weight.PersistentWeightRepository
import com.cyvavel.caloriecounter.core.utils.language.Language
import com.cyvavel.caloriecounter.core.water.DrinkSize
import java.time.ZonedDateTime
import java.util.Date
import java.util.UUID
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import waterintake.WaterIntake

@RunWith(RobolectricTestRunner::class)
class AuthorizedServerSyncWorkerTest {
    private lateinit var backend: BackendStandIn
    private val prefs: SharedPreferences get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun setUp() {
        backend = BackendTestEnv.startBackend()
        BackendTestEnv.onWifi()
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun uploadsLocalDataAndASecondInstallOfTheAccountDownloadsIt() {
        val uid = prepareInstall("push-token-1")
        val db = AppDatabaseHelper.getInstance(app)
        val foods = FoodRepository(FoodTables.TABLE_NAME_FOODS, db)
        // At 5.0 g of protein per 100 g, the 150 g lunch gives the 7.5 g asserted later.
        val recipe = Food(UUID.randomUUID().toString(), UUID.randomUUID().toString(), Language.EN, null, 0,
            FoodName("Porridge", "with honey"), true, true, false,
            SimpleFoodFacts.SimpleFoodFactsBuilder().apply { setMacros(120.0, 20.0, 3.0, 5.0) }.build(0, 100.0, null))
        foods.save(recipe)
        val consumptions = ConsumptionRepository(db, foods)
        consumptions.createConsumption(recipe.toNewConsumption(ConsumptionType.LUNCH, Weight(150.0), Date()))
        // The dinner is kept so it can be deleted after the first sync, which means only the lunch
        // may reach the second install.
        val dinner = consumptions.createConsumption(recipe.toNewConsumption(ConsumptionType.DINNER, Weight(50.0), Date()))
        PersistentWeightRepository(db).saveWeight(72.5f, DateTime.now())
        WaterIntakeRepository(db).saveIntake(WaterIntake(null, null, 3, DrinkSize.BOTTLE, DateTime.now()))
        // One stored subscription purchase; the second install must find its sku and order id in
        // the purchases table.
        PersistentPurchaseRepository(db).upsert(ExistingSubscriptionInfo("GPA.1", System.currentTimeMillis(), SubscDuration.ONE_MONTH,
            Sku("g_cc_sub_1m", BillingPlatformType.GOOGLE), "purchase-token"))
        PreferencesProfileStorage(prefs).putValue(181f, "pref_profile_height")
        PreferencesProfileStorage(prefs).setPremium(true)
        // Ratio 40, 35, 25; the second value is read back later as the protein share.
        PreferencesStore(prefs).saveRatio(40, 35, 25)

        // Schedules the periodic-server-sync work, and the wait returns once WorkManager lists it.
        AppContext.initializeSyncProcesses(app)
        BackendTestEnv.awaitWithMainLooper { workInfos().isNotEmpty() }
        runScheduledSync()
        // The dinner is deleted once the server knows it; the deletion goes up with the next run.
        consumptions.removeConsumption(consumptions.getConsumptionsForFood(recipe.id).first { it.internalId == dinner.internalId })
        prefs.edit().putLong("sync_in_prgr_ts", 0L).commit() // as if the 10 s retry delay had passed
        runScheduledSync()
        // After both runs, the server holds this install's push token for the account.
        assertEquals("push-token-1", backend.state.notificationToken(uid))

        // A second install of the same account: no local data at all.
        db.close()
        app.deleteDatabase("diary.db")
        // Without this, getInstance would keep returning the closed helper.
        AppDatabaseHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null) // a new process
        // Removing every default preference also drops sync progress, profile and premium values,
        // so they can only come back from the server.
        prefs.edit().clear().commit()
        // Signs in again under the same name; the token check at the end expects the account of
        // uid to carry the new token.
        prepareInstall("push-token-2")
        runScheduledSync()

        val db2 = AppDatabaseHelper.getInstance(app)
        val foods2 = FoodRepository(FoodTables.TABLE_NAME_FOODS, db2)
        assertEquals("Porridge", foods2.loadFood(recipe.id)!!.foodName.titleDisplay)
        val synced = ConsumptionRepository(db2, foods2).getConsumptionsForFood(recipe.id)
        // Only the lunch comes back, so the dinner's deletion reached the server.
        assertEquals(listOf(Triple(ConsumptionType.LUNCH, 150.0, 7.5)), synced.map { Triple(it.consumptionType, it.weightGrams, it.facts.protein) })
        assertEquals(72.5f, PersistentWeightRepository(db2).getWeightOnDay(DateTime.now()).get().weight)
        assertEquals(3, WaterIntakeRepository(db2).findIntakeForDay(DateTime.now())!!.intake)
        db2.database.rawQuery("SELECT sku, order_id FROM purchases", null).use {
            assertTrue(it.moveToFirst())
            assertEquals("g_cc_sub_1m" to "GPA.1", it.getString(0) to it.getString(1))
        }
        // Profile height, the premium flag and the protein ratio return through the synced
        // preferences.
        assertEquals(181f, PreferencesProfileStorage(prefs).profileData.height)
        assertTrue(PreferencesProfileStorage(prefs).premiumValue)
        assertEquals(35, prefs.getInt("pref_macro_nutrition_ratio_proteins", 0))
        // The second install's token replaces the first one for the same account.
        assertEquals("push-token-2", backend.state.notificationToken(uid))
    }

    /**
     * The state a signed-in install has when its sync runs: the food id migration done, a push
     * token, and (to keep the test short) every resource read up to yesterday.
     */
    private fun prepareInstall(pushToken: String): String {
        val uid = BackendTestEnv.signIn("Jane Doe")
        prefs.edit().putBoolean("ddbm48_performed", true).commit()
        PersistentAccountStorage(app).storePushToken(pushToken)
        val yesterday = ZonedDateTime.now().minusDays(1)
        // Progress is set to yesterday for each user resource type, and separately for the public
        // food resource, which has its own key.
        SyncUserResourceType.entries.forEach { SyncPreferenceStore.clearProgress(app, it.key, yesterday) }
        SyncPreferenceStore.clearProgress(app, SyncPublicDownloadResourceType.FoodResource.key, yesterday)
        return uid
    }

    /**
     * The unique work that the authorized sync is scheduled under.
     */
    private fun workInfos() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("periodic-server-sync").get()

    /** Lets WorkManager run the scheduled periodic sync and waits until it has finished. */
    private fun runScheduledSync() {
        // The status time from before the run lets the wait tell this run's completion apart from
        // an earlier one.
        val before = SyncPreferenceStore.AUTHORIZED_PREFERENCES.loadSyncState(app).statusTime
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        val id = workInfos().single().id
        // The test driver releases the work only when both its constraints and its period delay
        // are marked as met.
        driver.setAllConstraintsMet(id)
        driver.setPeriodDelayMet(id)
        BackendTestEnv.awaitWithMainLooper {
            SyncPreferenceStore.AUTHORIZED_PREFERENCES.loadSyncState(app).let { it.statusTime > before && it.status != SyncStatus.IN_PROGRESS }
        }
        // A run ending in any status other than COMPLETE fails the test here.
        assertEquals(SyncStatus.COMPLETE, SyncPreferenceStore.AUTHORIZED_PREFERENCES.loadSyncState(app).status)
    }
}
