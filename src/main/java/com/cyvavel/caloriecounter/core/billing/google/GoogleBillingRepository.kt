/*
 * Puts a single facade over GoogleBillingClient that the rest of the app calls for queries,
 * purchases, acknowledgement and signature checks. Most methods forward directly. Methods that
 * take app-level types cast them to the Google implementations, so passing a product or purchase
 * from another platform throws ClassCastException. verifyPurchase checks a purchase's signature
 * against publicKey and logs whether it passed.
 */
package com.cyvavel.caloriecounter.core.billing.google

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.BillingClient
import com.google.common.io.BaseEncoding
import com.cyvavel.caloriecounter.core.billing.ConsumablePurchase
import com.cyvavel.caloriecounter.core.billing.PurchasedInventory
import com.cyvavel.caloriecounter.core.billing.Purchase2
import com.cyvavel.caloriecounter.core.billing.SubscriptionProduct
import com.cyvavel.caloriecounter.core.utils.logging.Logger

class GoogleBillingRepository(context: Context) {
    /**
     * The same BufferedPurchaseUpdateListener instance is registered on the BillingClient builder
     * and handed to the wrapper, so purchase updates that the client reports reach
     * GoogleBillingClient.
     */
    private val billingClient: GoogleBillingClient = BufferedPurchaseUpdateListener().let { listener ->
        GoogleBillingClient(BillingClient.newBuilder(context).setListener(listener).enablePendingPurchases().build(), listener)
    }

    fun connect() {
        billingClient.connect()
    }

    /**
     * Built once at construction from eight string pieces. Each piece gets its own '.'-to-'a' and
     * '-'-to-'z' substitutions before concatenation. The result goes through m_2.f and is then
     * base64-decoded as UTF-8. verifySignature base64-decodes this string again as an X.509 RSA
     * key, so a decode failure here stops the repository from being constructed.
     */
    private val publicKey = String(
        BaseEncoding.base64().decode(
            app.internal.m_2.f(
                "TUlJQklqQU5CZ2tx.GtpR-l3MEJBUUVGQUFPQ0FROEFNSUlCQ2dLQ0%FRRUFq%M3dGS"
                    .replace('.', 'a').replace('-', 'z') +
                    "WpkUGV.YXN%weTQyems3VWcw.W5KdytycFBCT0p0d3ZuQUhtOGpqcTlueG94V3RJL3"
                        .replace('-', 'z').replace('.', 'a') +
                    "RtRDFt.jc1YmV6MS82Nkt6.UVoV3BXZ3NlQTZ.bE02dFhmeWk3d01i.XpFbE5YUUV"
                        .replace('-', 'z').replace('.', 'a') +
                    "lRFpRU2tlWnI2Q0pJc-J4.W5MbXFVSDVKZU41S%DBEcWgwTGRlWSt.NDVnb1d-WmRl"
                        .replace('-', 'z').replace('.', 'a') +
                    "N-VwREZwVXdNd2RDMFJDVEhsUnZrN3dqZ1cwNEJCU-gvV0dPV1owZXdxTlZTY0FHW"
                        .replace('-', 'z').replace('.', 'a') +
                    "nFxRHpEZnJYekxmSmlkTWVSMktPeVFXWFlBOUtBWlN0SkVh.2Z-bldKSHFEU05tNW"
                        .replace('-', 'z').replace('.', 'a') +
                    "Z..-BYUGFhUkJXYStTSTJ.bWNMemNLRmlLWjNxVk%lFR1Y2.HpPZ3pLbUNZbWk-SlM"
                        .replace('.', 'a').replace('-', 'z') +
                    "yWUlKN2tIUnRoVHhYM%WhpMnhvSXpLQ0JrYmJTQWs3UXA5YUloYWQ5b2xXSndJREFRQUI="
                        .replace('.', 'a').replace('-', 'z')
            )
        ),
        Charsets.UTF_8
    )

    suspend fun queryAvailableSubscriptions(productIds: List<String>) =
        billingClient.queryAvailableSubscriptions(productIds)

    suspend fun querySubscriptionHistory() =
        billingClient.querySubscriptionHistory()

    suspend fun queryProductHistory(): PurchasedInventory {
        return billingClient.queryProductHistory()
    }

    suspend fun consumeAndAcknowledgeAll(inventory: PurchasedInventory): PurchasedInventory {
        return billingClient.consumeAndAcknowledgeAll(inventory)
    }

    /**
     * Every element is cast before the call, so one non-Google item throws before anything is
     * acknowledged.
     */
    suspend fun acknowledgeAllSubscriptions(inventory: List<ConsumablePurchase>) =
        billingClient.acknowledgeAllSubscriptions(inventory.map { it as GooglePurchasedSubscription })

    suspend fun acknowledgeSubscription(inventory: ConsumablePurchase): ConsumablePurchase {
        return billingClient.acknowledgeSubscription(inventory as GooglePurchasedSubscription)
    }

    suspend fun launchSubscriptionPurchase(
        activity: FragmentActivity,
        subscriptionProduct: SubscriptionProduct
    ): GooglePurchasedSubscription {
        return billingClient.launchSubscriptionPurchase(
            activity,
            subscriptionProduct as GoogleAvailableSubscription
        )
    }

    fun listenForOfflinePurchase(listener: (Purchase2) -> Unit) {
        billingClient.listenForOfflinePurchase(listener)
    }

    /**
     * Returns the verification result unchanged. The also block only logs success at debug level
     * or failure at error level.
     */
    fun verifyPurchase(purchaseResult: Purchase2): Boolean {
        return purchaseResult.verifySignature(publicKey).also {
            if (it)
                Logger.debugTagged(
                    "Billing.${GoogleBillingRepository::class.simpleName}",
                    "Purchased item with id: ${purchaseResult.orderId} and sku ${purchaseResult.sku} was successfully verified"
                )
            else
                Logger.errorFormattedTagged(
                    "Billing.${GoogleBillingRepository::class.simpleName}",
                    "Purchased item with id: ${purchaseResult.orderId} and sku ${purchaseResult.sku} failed to be verified"
                )
        }
    }
}
