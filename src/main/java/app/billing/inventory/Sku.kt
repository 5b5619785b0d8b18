/*
 * Identifies a purchasable item by its id together with its billing platform, so one id on two
 * platforms makes two different skus.
 */
package app.billing.inventory

import com.cyvavel.caloriecounter.core.billing.catalog.BillingPlatformType

/**
 * Stock keeping unit for stuff that the user can buy through billing.
 *
 */
class Sku(val id: String, val platform: BillingPlatformType) {
   /**
    * Two skus are equal only when both id and platform match, and hashCode below combines the same
    * pair, which keeps HashSet lookups consistent.
    */
   override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Sku) return false

      if (id != other.id) return false
      if (platform != other.platform) return false

      return true
   }

   override fun hashCode(): Int {
      var result = id.hashCode()
      result = 31 * result + platform.hashCode()
      return result
   }

   override fun toString(): String {
      return "Sku(id=$id, platform=$platform)"
   }
}
