/*
 * Runs UnauthorizedUserSyncWorker against the local BackendStandIn and checks which public promo
 * ads it stores. Before it builds the worker, the test points the app at the backend, gives the
 * device Wi-Fi and marks the food id migration done. It then reads the stored ads back through
 * PromoAdRepository, using one filter per language.
 */
package com.cyvavel.caloriecounter.core.backend

import androidx.preference.PreferenceManager
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import app.discount.AdFilter
import app.promo.sql.PromoAdRepository
import app.util.AppUtils
import com.cyvavel.caloriecounter.core.backend.BackendTestEnv.app
import com.cyvavel.caloriecounter.core.backend.sync.UnauthorizedUserSyncWorker
import com.cyvavel.caloriecounter.core.billing.catalog.BillingPlatformType
import com.cyvavel.caloriecounter.core.persistance.sql.AppDatabaseHelper
import com.cyvavel.caloriecounter.core.utils.language.Language
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnauthorizedUserSyncWorkerTest {

    @Test
    fun downloadsThePublicPromoAdsIntoPromoAds() {
        val backend = BackendTestEnv.startBackend()
        // The finally block stops the backend whether or not an assertion fails.
        try {
            BackendTestEnv.onWifi()
            // Marks the food id migration as done, which is part of the state a sync needs.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ddbm48_performed", true).commit()
            val worker = TestListenableWorkerBuilder<UnauthorizedUserSyncWorker>(app).build()

            // doWork runs on a worker thread through BackendTestEnv.call, so the main looper stays
            // free to deliver the Firebase results each backend request waits on.
            assertEquals(ListenableWorker.Result.success(), BackendTestEnv.call { worker.doWork() })

            // The seed's live English ad and live Bulgarian ad are stored; its deleted ad is not.
            val ads = PromoAdRepository(AppDatabaseHelper.getInstance(app), AppUtils(5))
            assertEquals(listOf("ad-premium-en"), ads.getDiscountCodes(AdFilter(Language.EN, "m", BillingPlatformType.GOOGLE)).map { it.id })
            assertEquals(listOf("ad-feedback-bg"), ads.getDiscountCodes(AdFilter(Language.BG, "f", BillingPlatformType.HUAWEI)).map { it.id })
        } finally {
            backend.stop()
        }
    }
}
