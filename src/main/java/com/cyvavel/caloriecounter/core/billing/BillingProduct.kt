/*
 * Declares the SKU, title and description every billing product exposes.
 */
package com.cyvavel.caloriecounter.core.billing

import app.billing.inventory.Sku

interface BillingProduct {

    val sku: Sku
    val title: String
    val description: String
}
