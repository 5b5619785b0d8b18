/*
 * Carries the language, gender and billing platform that DiscountCodeDao uses to select discount
 * codes.
 */
package app.discount

import com.cyvavel.caloriecounter.core.billing.catalog.BillingPlatformType
import com.cyvavel.caloriecounter.core.utils.language.Language

data class AdFilter(
    val language: Language,
    val gender: String,
    val platform: BillingPlatformType
)
