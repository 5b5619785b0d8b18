/*
 * Runs one authorized sync pass for the logged-in account in four stages: account properties
 * (social account, profile, nutrition ratio, subscription), then food downloads, then two-way sync
 * of foods, consumptions, weight history, purchases and water intake, then upload of the
 * notification token. The stages run one after another inside syncChanges, and an exception in any
 * stage skips the stages after it. Every workflow goes through the one BackendSyncClient built per
 * instance, and the resource and download workflows both use
 * SyncPreferenceStore.AUTHORIZED_PREFERENCES, the same store passed to the base class. The account
 * profile is read lazily and must be logged in. fetchServerTime uses the same account id to have
 * the backend record the user's last sync time.
 */
package com.cyvavel.caloriecounter.core.backend.sync

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import calculation.Calculator
import com.google.common.collect.Lists
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.core.backend.BackendClient
import com.cyvavel.caloriecounter.core.backend.sync.download.AuthorizedSyncDownloadResourceWorkflow
import com.cyvavel.caloriecounter.core.backend.sync.download.DownloadResourceSource
import com.cyvavel.caloriecounter.core.backend.sync.download.DownloadResourceWriter
import com.cyvavel.caloriecounter.core.backend.sync.properties.AuthorizedSyncPropertyWorkflow
import com.cyvavel.caloriecounter.core.backend.sync.properties.BackendPropertySyncClient
import com.cyvavel.caloriecounter.core.backend.sync.properties.SyncProperty
import com.cyvavel.caloriecounter.core.backend.sync.properties.account.NotificationTokenSyncUploadResolver
import com.cyvavel.caloriecounter.core.backend.sync.properties.account.SocialAccountSyncPropertyResolver
import com.cyvavel.caloriecounter.core.backend.sync.resources.BackendResourceSyncClient
import com.cyvavel.caloriecounter.core.backend.sync.resources.ResourceSyncTarget
import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncResourceWorkflow
import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncableResourceBDTO
import com.cyvavel.caloriecounter.core.backend.sync.resources.consumption.ConsumptionSyncAdapter
import com.cyvavel.caloriecounter.core.backend.sync.resources.food.FoodSyncHandler
import com.cyvavel.caloriecounter.core.backend.sync.resources.purchase.PurchaseSyncHandler
import com.cyvavel.caloriecounter.core.backend.sync.resources.water.WaterIntakeSyncAdapter
import com.cyvavel.caloriecounter.core.backend.sync.resources.weight.WeightHistorySyncAdapter
import com.cyvavel.caloriecounter.core.backend.sync.upload.SyncUploadWorkflow
import com.cyvavel.caloriecounter.core.persistance.pref.user.PersistentAccountStorage
import com.cyvavel.caloriecounter.core.persistance.pref.user.PreferencesProfileStorage
import com.cyvavel.caloriecounter.core.persistance.sql.AppDatabaseHelper
import com.cyvavel.caloriecounter.core.persistance.sql.billing.PersistentPurchaseRepository
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodRepository
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodTables
import com.cyvavel.caloriecounter.core.persistance.sql.water.WaterIntakeRepository
import com.cyvavel.caloriecounter.core.persistance.sql.weight.PersistentWeightRepository
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import app.sync.food.FoodResourceDownloader
import app.sync.nutrition.NutritionRatioSyncAdapter
import app.sync.profile.UserProfileSyncAdapter
import app.sync.subscription.SubscriptionSyncPropertyHandler
import app.util.AppUtils
import java.time.ZonedDateTime

class AuthorizedServerSync(context: Context) :
    AbstractServerSync(context, SyncPreferenceStore.AUTHORIZED_PREFERENCES) {

    /**
     * One BackendClient is wrapped once and shared by the resource, property and upload clients,
     * so every request in a pass goes through the same backend client.
     */
    private val client = BackendSyncClient(BackendClient(context))
    private val resourceClient = BackendResourceSyncClient(client)
    private val propertyClient = BackendPropertySyncClient(client)

    private val userPreferences = PersistentAccountStorage(context)
    /**
     * The resource and download workflows are built with the same preference store as the base
     * class, so the state they keep there sits beside the base class's own.
     */
    private val resourceWorkflow =
        SyncResourceWorkflow(
            context,
            SyncPreferenceStore.AUTHORIZED_PREFERENCES,
            resourceClient
        )
    private val propertyWorkflow = AuthorizedSyncPropertyWorkflow(propertyClient)
    private val downloadWorkflow =
        AuthorizedSyncDownloadResourceWorkflow(
            context,
            SyncPreferenceStore.AUTHORIZED_PREFERENCES,
            resourceClient
        )
    private val uploadWorkflow = SyncUploadWorkflow(client)

    /**
     * Read on first access and cached for the life of this instance; a profile that is not logged
     * in is logged and raises ProgrammerMistakeException, and because Kotlin's lazy does not cache
     * a failure, each later access reads the profile again and throws again.
     */
    private val account = lazy {
        val accountInfo = userPreferences.getProfile()
        if (!accountInfo.isLoggedIn) {
            Logger.errorFormattedTagged("CalorieCounterSync", "Trying to sync an account that is not logged in. This should not be possible.")
            throw ProgrammerMistakeException("It should not be possible to sync an account that is not logged in.")
        }
        accountInfo
    }

    /**
     * endTime is the cutoff for every stage, while startTime reaches only the property sync.
     */
    override suspend fun syncChanges(database: AppDatabaseHelper, startTime: ZonedDateTime, endTime: ZonedDateTime) {
        val defaultPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Reading the id runs the lazy login check before any request, so a logged-out profile
        // stops the pass before anything is sent.
        val userId = account.value.id

        val userProfileStorage = PreferencesProfileStorage(defaultPreferences)
        val application = CalorieApplication.getInstance(context)
        val permanentAccountPreferences = PersistentAccountStorage(context)
        // Property sync gets the window from startTime to endTime; the nutrition ratio adapter
        // gets its own Calculator over the default shared preferences.
        propertyWorkflow.syncAllProperties(
            userId, startTime, endTime,
            Lists.newArrayList<SyncProperty<*>>(
                SocialAccountSyncPropertyResolver(permanentAccountPreferences),
                UserProfileSyncAdapter(userProfileStorage),
                NutritionRatioSyncAdapter(
                    userProfileStorage, application.getPreferenceStore(),
                    Calculator(AppUtils(5), defaultPreferences)
                ),
                SubscriptionSyncPropertyHandler(userProfileStorage),
            )
        )

        // This repository serves only the food downloader, and the download finishes before
        // resource sync begins.
        val foodRepository =
            FoodRepository(
                FoodTables.TABLE_NAME_FOODS,
                database
            )
        // Each downloader acts both as the source and as the writer of its resource
        val adapter = UnauthorizedDownloadResolverAdapter
        // The adapter turns each downloader into the source and writer pair that the download
        // workflow takes.
        downloadWorkflow.syncDownloads(
            context, endTime,
            listOf(adapter(FoodResourceDownloader(foodRepository)))
        )

        // This second repository over the same foods table is shared by the food handler, the
        // consumption adapter and the consumption repository, so all three use one instance.
        val syncFoodRepository =
            FoodRepository(
                FoodTables.TABLE_NAME_FOODS,
                database
            )
        val consumptionRepository = ConsumptionRepository(database, syncFoodRepository)
        val weightRepository = PersistentWeightRepository(database)
        val waterIntakeRepository = WaterIntakeRepository(database)
        val purchaseRepository = PersistentPurchaseRepository(database)
        // The list is cast to one common target type so that all five handlers pass through a
        // single workflow call.
        resourceWorkflow.synchronizeResources(
            context, userId, endTime,
            listOf(
                FoodSyncHandler(syncFoodRepository),
                ConsumptionSyncAdapter(consumptionRepository, syncFoodRepository),
                WeightHistorySyncAdapter(weightRepository),
                PurchaseSyncHandler(purchaseRepository),
                WaterIntakeSyncAdapter(waterIntakeRepository)
            ) as List<ResourceSyncTarget<SyncableResourceBDTO>>
        )

        val currentApplication = CalorieApplication.getInstance(context)
        // The notification token registry is created on first use
        if (currentApplication.userPreferencesBackup == null) {
            // One storage object is assigned to both userPreferences and userPreferencesBackup, so
            // the two fields point to the same instance and the upload below has a non-null
            // backup.
            val accountInfoPreferences = PersistentAccountStorage(currentApplication)
            currentApplication.userPreferences = accountInfoPreferences
            currentApplication.userPreferencesBackup = accountInfoPreferences
        }

        // The token upload comes last, after every resource has synced, and uses the same endTime
        // cutoff.
        uploadWorkflow.syncUploads(userId, endTime,
            Lists.newArrayList(NotificationTokenSyncUploadResolver(currentApplication.userPreferencesBackup!!)))
    }

    /**
     * Runs the lazy login check through the account id, then returns the time the backend reports
     * after it updates the user's last sync time.
     */
    override suspend fun fetchServerTime(): ZonedDateTime {
        val userId = account.value.id
        return client.updateUserLastSyncTime(userId)
    }
}
