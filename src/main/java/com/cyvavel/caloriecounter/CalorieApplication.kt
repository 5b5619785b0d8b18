/*
 * Holds the app's shared services: the backend client and backend APIs, the database helper and
 * its repositories, stores backed by shared preferences, calculators and the billing coordinator.
 * Each one is built on its first getter call and cached in a nullable field. Getters build on each
 * other: the backend APIs call getBackendClient, the repositories go through getDatabaseHelper,
 * and getNutritionCalculator pulls in the profile, data and preference stores. onCreate saves the
 * application in the companion's instance so the static getInstance can hand it out, and before
 * that getInstance finds the application from a Context.
 */
package com.cyvavel.caloriecounter

import android.app.Activity
import android.app.Application
import android.content.Context
import android.preference.PreferenceManager
import app.macros.MacroRatioFactory
import app.prefs.PreferencesStore
import app.repository.RepositoryProvider
import calculation.Calculator
import com.cyvavel.caloriecounter.core.backend.BackendClient
import com.cyvavel.caloriecounter.core.backend.barcode.BackendBarcodeFoodStorageApi
import com.cyvavel.caloriecounter.core.backend.foodexport.ConsumptionReportApi
import com.cyvavel.caloriecounter.core.backend.promo.BackendPromoOffersApi
import com.cyvavel.caloriecounter.core.backend.social.BackendShareFoodServiceApi
import com.cyvavel.caloriecounter.core.backend.social.BackendSocialUserSearchApi
import com.cyvavel.caloriecounter.core.billing.PurchaseCoordinator
import com.cyvavel.caloriecounter.core.persistance.pref.user.NutritionRepository
import com.cyvavel.caloriecounter.core.persistance.pref.user.PersistentAccountStorage
import com.cyvavel.caloriecounter.core.persistance.pref.user.PreferencesProfileStorage
import com.cyvavel.caloriecounter.core.persistance.sql.AppDatabaseHelper
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository
import com.cyvavel.caloriecounter.core.persistance.sql.food.BarcodeFoodRepository
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodTables
import com.cyvavel.caloriecounter.core.persistance.sql.water.WaterIntakeRepository
import com.cyvavel.caloriecounter.core.persistance.sql.weight.PersistentWeightRepository
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import account.PremiumStatus
import app.profile.DateSource
import app.settings.PreferenceStore
import app.util.AppUtils
import foodsharing.FoodShareService
import util.either.DateSelectionTracker

open class CalorieApplication : Application() {

    private var backendClient: BackendClient? = null
    @JvmField var consumptionReportApi: ConsumptionReportApi? = null
    private var barcodeFoodStorageApi : BackendBarcodeFoodStorageApi? = null
    private var databaseHelper: RepositoryProvider? = null
    private var nutritionCalculator: MacroRatioFactory? = null
    private var profileRepository: NutritionRepository? = null
    private var profileStore: PreferencesProfileStorage? = null
    private var appSettings: DateSelectionTracker? = null
    private var reminderSettings: PreferencesStore? = null
    private var dataStore: Calculator? = null
    private var purchaseCoordinator : PurchaseCoordinator?=null
    private var preferenceStore : PreferencesStore? = null
    private var shareFoodServiceApi : BackendShareFoodServiceApi? = null
    @JvmField var socialBackend : BackendSocialUserSearchApi? = null
    @JvmField var promoApi : BackendPromoOffersApi? = null
    /**
     * userPreferences and userPreferencesBackup both end up holding the same
     * PersistentAccountStorage once getUserPreferences creates it.
     */
    @JvmField var userPreferences : PersistentAccountStorage? = null
    @JvmField var userPreferencesBackup : PersistentAccountStorage? = null

    /**
     * Returns the cached storage, or builds one on this application and stores it in both fields.
     */
    fun getUserPreferences(): PersistentAccountStorage = userPreferences ?: run {
        PersistentAccountStorage(this).also {
            userPreferences = it
            userPreferencesBackup = it
        }
    }

    /**
     * Creates the database helper through getDatabaseHelper if it does not exist yet.
     */
    fun getBarcodeFoodStorageApi(): BackendBarcodeFoodStorageApi = barcodeFoodStorageApi ?: run {
        // The repository reads the foods table from getDatabaseHelper().database, so the first
        // call also creates the backend client and the database helper if they don't exist.
        barcodeFoodStorageApi = BackendBarcodeFoodStorageApi(
            getBackendClient(),
            BarcodeFoodRepository(FoodTables.TABLE_NAME_FOODS, getDatabaseHelper().database))

        barcodeFoodStorageApi!!
    }

    fun getDataStore(): Calculator = dataStore?: run {
        // Both this Calculator and the stores below read the default shared preferences of this
        // application.
        dataStore = Calculator(
            AppUtils(5),
            PreferenceManager.getDefaultSharedPreferences(this)
        )
        dataStore!!
    }

    fun getDateSelectionTracker(): DateSelectionTracker = appSettings ?: run {
        appSettings = DateSelectionTracker()
        appSettings!!
    }

    fun getProfileRepository(): DateSource = profileRepository ?: run {
        // Needs the weight repository, so the first call also opens the database helper through
        // getWeightRepository.
        profileRepository = NutritionRepository(getProfileStore(), getWeightRepository())
        profileRepository!!
    }

    fun getShareFoodServiceApi(): FoodShareService = shareFoodServiceApi ?: run {
        shareFoodServiceApi = BackendShareFoodServiceApi(getBackendClient())
        shareFoodServiceApi!!
    }

    fun getBackendClient(): BackendClient = backendClient ?: run {
        backendClient = BackendClient(this)
        backendClient!!
    }

    fun getReminderSettings(): PreferencesStore = reminderSettings ?: run {
        // reminderSettings and preferenceStore wrap the same default shared preferences but are
        // cached as two separate instances.
        reminderSettings = PreferencesStore(
            PreferenceManager.getDefaultSharedPreferences(this)
        )
        reminderSettings!!
    }

    /**
     * Takes the application's lock, then the helper's lock, while it reads the database from the
     * helper.
     */
    @Synchronized
    fun getSqlDatabase(): AppDatabaseHelper {
        val helper = getDatabaseHelper()
        synchronized(helper) {
            return helper.database
        }
    }

    /**
     * Not cached here; the helper hands out its own repository.
     */
    fun getConsumptionRepository():ConsumptionRepository {
        return getDatabaseHelper().getConsumptionRepository()
    }

    fun getNutritionCalculator(): MacroRatioFactory {
        if (nutritionCalculator == null) {
            nutritionCalculator = MacroRatioFactory(
                getProfileStore(),
                getDataStore(), getPreferenceStore()
            )
        }
        return nutritionCalculator!!
    }

    fun getPreferenceStore(): PreferenceStore {
        if (preferenceStore == null) {
            preferenceStore =
                PreferencesStore(PreferenceManager.getDefaultSharedPreferences(this))
        }
        return preferenceStore!!
    }


    /**
     * Synchronized so that two threads calling at once can't each build a RepositoryProvider. The
     * database and the repository caches in getWaterRepository and getWeightRepository all hang
     * off this one helper.
     */
    @Synchronized
    fun getDatabaseHelper(): RepositoryProvider = databaseHelper ?: run {
        databaseHelper = RepositoryProvider(
            this@CalorieApplication
        )
        databaseHelper!!
    }

    @Synchronized
    fun getPurchaseCoordinator(): PurchaseCoordinator {
        // connect runs only when the coordinator is first built; later calls return it without
        // reconnecting.
        if(purchaseCoordinator==null) {
            purchaseCoordinator = PurchaseCoordinator.Factory.create(this)
            purchaseCoordinator!!.billingClient.connect()
        }

        return purchaseCoordinator!!
    }

    override fun onCreate() {
        super.onCreate()
        // From here on getInstance returns this object without looking at the context it is given.
        instance = this
    }

    fun getProfileStore(): PremiumStatus {
        if (profileStore == null) {
            profileStore = PreferencesProfileStorage(
                PreferenceManager.getDefaultSharedPreferences(this)
            )
        }
        return profileStore!!
    }

    fun getWaterRepository(): WaterIntakeRepository {
        val helper = getDatabaseHelper()
        // The repository is cached on the helper, not on the application, so every caller shares
        // the one the helper holds.
        if (helper.waterRepository == null) {
            helper.waterRepository = WaterIntakeRepository(helper.database)
        }
        return helper.waterRepository!!
    }

    fun getWeightRepository(): PersistentWeightRepository {
        val helper = getDatabaseHelper()
        if (helper.weightRepository == null) {
            helper.weightRepository = PersistentWeightRepository(helper.database)
        }
        return helper.weightRepository!!
    }

    companion object {

        /**
         * Null until onCreate runs.
         */
        var instance : CalorieApplication? = null

        @JvmStatic
        fun getInstance(context : Context?): CalorieApplication {
            if(instance !=null) return instance!!

            return if(context is Activity) {
                //Try to trace back the chain of context
                if(context.applicationContext is CalorieApplication) {
                    context.applicationContext as CalorieApplication
                }else if(context.application is CalorieApplication){
                    context.application as CalorieApplication

                }else if(context.applicationContext is AppContext) {
                     context.applicationContext as AppContext

                }else if(context.application is AppContext){
                    context.application as AppContext
                }else {
                    // Reached only when neither the activity's applicationContext nor its
                    // application is a CalorieApplication or an AppContext.
                    throw ProgrammerMistakeException(
                        "Cannot retrieve ${CalorieApplication::class.java.simpleName}. " +
                                "Received an activity: ${context.javaClass.name}, " +
                                "appContext: ${context.applicationContext.javaClass.name}, " +
                                "application: ${context.application.javaClass.name}"
                    )
                }

            } else {
                // A null context throws NullPointerException here, and an application context of
                // another type fails the cast at 222 with ClassCastException.
                val appContext = context!!.applicationContext
                if(appContext is AppContext) {
                    appContext as AppContext
                } else {
                    appContext as CalorieApplication
                }
            }
        }
    }
}
