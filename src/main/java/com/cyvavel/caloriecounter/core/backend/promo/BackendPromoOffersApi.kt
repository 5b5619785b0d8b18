/*
 * Fetches the promo subscription catalog from the backend and turns each returned offer into a
 * PromoSkuDetails held in a PromoSubscriptionInventory. On a backend error the error is logged and
 * an empty inventory is returned instead of throwing.
 */
package com.cyvavel.caloriecounter.core.backend.promo

import billing.promo.PromoSubscriptionInventory
import com.cyvavel.caloriecounter.core.backend.BackendClient
import com.cyvavel.caloriecounter.core.utils.logging.Logger

class BackendPromoOffersApi(private val backendClient: BackendClient) {
    suspend fun queryPromoSubscriptionSkus(): PromoSubscriptionInventory {
        val usersJsonApi = backendClient.getJson("/app/v1/subscriptions", null, PromoOffersResultBDTO::class.java)

        val promoSubscriptionInventory = PromoSubscriptionInventory()

        if (usersJsonApi.isSuccessful) {
            // Each offer goes through adaptToDomain, which throws on an unknown platform or
            // duration, so one bad offer aborts the whole query.
            for (promoOfferBDTO in usersJsonApi.data!!.subscriptions) {
                promoSubscriptionInventory.addOffer(promoOfferBDTO.adaptToDomain())
            }
        } else {
            val error = usersJsonApi.error!!
            Logger.warn(BackendPromoOffersApi::class.java,
                    "Received an error while querying BE for subscriptions, will default to empty list.", error.toBackendException()
            )
        }

        return promoSubscriptionInventory
    }
}
