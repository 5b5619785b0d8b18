/*
 * Represents one promotional subscription offer as a value object. Equals and hashCode both use
 * sku, billing platform, offer token and duration, so equal offers always hash alike.
 */
package billing.promo

import com.cyvavel.caloriecounter.core.billing.catalog.BillingPlatformType
import com.cyvavel.caloriecounter.core.billing.promo.SubscDuration

class PromoSkuDetails(
    val sku: String,
    val billingPlatform: BillingPlatformType,
    val offerToken: String?,
    val duration: SubscDuration
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PromoSkuDetails) return false

        if (sku != other.sku) return false
        if (billingPlatform != other.billingPlatform) return false
        if (offerToken != other.offerToken) return false
        if (duration != other.duration) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sku.hashCode()
        result = 31 * result + billingPlatform.hashCode()
        // A null offer token hashes as 0, which matches equals treating two null tokens as equal.
        result = 31 * result + (offerToken?.hashCode() ?: 0)
        result = 31 * result + duration.hashCode()
        return result
    }

    override fun toString(): String {
        // Billing platform and offer token are left out, so unequal offers can print the same.
        return "PromoSkuDetails(sku='$sku', duration=$duration)"
    }
}
