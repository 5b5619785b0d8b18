/*
 * Holds one promotional discount entry: display texts, logo, banner and target URLs, a weight,
 * optional language, gender and billing platform targeting, an active flag, and start and end
 * values stored as Long.
 */
package app.discount

import com.cyvavel.caloriecounter.core.utils.language.Language

data class DiscountCode(
    val id: String,
    val weight: Int,
    val customAction: Int?,
    val title: String?,
    val description: String?,
    val promoText: String?,
    val code: String?,
    val callToAction: String?,
    val logoUrl: String?,
    val bannerUrl: String?,
    val targetUrl: String?,
    val language: Language?,
    val gender: String?,
    val billingPlatform: Int?,
    val active: Boolean,
    val startDate: Long,
    val endDate: Long
)
