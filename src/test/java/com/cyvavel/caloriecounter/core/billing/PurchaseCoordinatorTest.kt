/*
 * Exercises the app's PurchaseCoordinator while Play Billing is unavailable. Each test instance
 * starts its own backend and writes its address into the app's preferences. Only then does it get
 * CalorieApplication, which supplies the coordinator and the profile store that holds the premium
 * flag. One test checks that refreshing inventories completes with no plans and no premium. The
 * other hands the coordinator a purchase whose signature it expects not to verify.
 */
package com.cyvavel.caloriecounter.core.billing

import android.content.Context
import android.util.Base64
import app.billing.inventory.ProductSkuInfo
import app.billing.inventory.Sku
import backend.standin.BackendStandIn
import com.android.billingclient.api.Purchase
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.core.billing.catalog.BillingPlatformType
import com.cyvavel.caloriecounter.core.billing.google.GooglePurchasedSubscription
import com.cyvavel.caloriecounter.core.billing.promo.SubscDuration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Premium as the app's PurchaseCoordinator decides it. Play Billing has no store to talk to here,
 * so it reports billing unavailable.
 */
@RunWith(RobolectricTestRunner::class)
class PurchaseCoordinatorTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own backend; port 0 is
     * passed and the real port is read back from backend.port.
     */
    private val backend = BackendStandIn.start(0)
    /**
     * The host and port are committed inside apply, before getInstance runs, so the application is
     * already pointed at this backend when it is built.
     */
    private val app = CalorieApplication.getInstance(RuntimeEnvironment.getApplication().apply {
        getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE).edit()
            .putString("be_host", "http://127.0.0.1").putInt("be_port", backend.port).commit()
    })
    private val coordinator = app.getPurchaseCoordinator()
    private val premium = app.getProfileStore()

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun withBillingUnavailableNoPlansLoadAndTheUserStaysUnpaid() = runBlocking {
        var refreshed = false
        // refreshInventories takes a completion callback; the flag shows the callback ran before
        // the call returned.
        coordinator.refreshInventories { refreshed = true }

        assertTrue(refreshed)
        assertFalse(premium.premiumValue)
        assertFalse(coordinator.loadFullSubscriptionInventory().isPresent)
    }

    @Test
    fun aPurchaseWhoseSignatureDoesNotVerifyIsRefused() = runBlocking {
        // Premium starts on, so the later false shows that the refused purchase turned it off, not
        // that it was never set.
        premium.setPremium(true)
        val json = """{"orderId":"GPA.3312-0001","packageName":"com.cyvavel.caloriecounter",""" +
            """"productId":"g_cc_p_sub_1m_666","purchaseTime":1700000000000,"purchaseState":0,""" +
            """"purchaseToken":"token-1","autoRenewing":true,"acknowledged":false}"""
        // The purchase JSON comes with a 256-byte signature, Base64-encoded without line breaks.
        val forged = GooglePurchasedSubscription(Purchase(json, Base64.encodeToString(ByteArray(256), Base64.NO_WRAP)))
        val sku = Sku("g_cc_p_sub_1m_666", BillingPlatformType.GOOGLE)

        val result = coordinator.handlePurchasedSubscription(ProductSkuInfo(sku, SubscDuration.ONE_MONTH.productType), forged)

        assertFalse(result.isPresent)
        assertFalse(premium.premiumValue)
        // The refused order is also not kept among the billing repository's failed items.
        assertTrue(app.getDatabaseHelper().billingRepository!!.failedItems().none { it.orderId == "GPA.3312-0001" })
    }
}
