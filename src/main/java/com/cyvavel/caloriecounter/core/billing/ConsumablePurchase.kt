/*
 * Extends Purchase2 with a flag saying whether the purchase is consumable.
 */
package com.cyvavel.caloriecounter.core.billing

interface ConsumablePurchase: Purchase2 {
    val isConsumable: Boolean
}
